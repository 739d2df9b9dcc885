/*
 * Site information for the bid request, derived from the hosting app: the package name as the
 * domain, its store listing URL as the page, and the device's current locale as a BCP 47 tag.
 */
package storage

import android.content.Context
import config.AdSettings
import java.util.Locale

class SiteInfo(context: Context) : AdSettings {
    private val packageName: String = context.packageName.orEmpty()

    override val domain: String get() = packageName

    override val page: String
        get() = if (packageName.isEmpty()) "" else "https://play.google.com/store/apps/details?id=$packageName"

    /** Read on each access so a locale change while the app runs is picked up. */
    override val locale: String get() = Locale.getDefault().toLanguageTag()
}
