/*
 * ConfigStore over the application context. configUrl is read from the app manifest meta-data
 * "com.evvirex.sdk.CONFIG_URL" on every access, so it always reflects the installed manifest.
 */
package storage

import android.content.Context
import android.content.pm.PackageManager
import config.ConfigStore

class AppStorage(override val context: Context) : ConfigStore {

    override val configUrl: String?
        get() {
            val info = try {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                return null
            }
            // The value may have been declared as a string or a resource; only non-blank text counts.
            return info.metaData?.get(CONFIG_URL_KEY)?.toString()?.takeIf { it.isNotBlank() }
        }

    companion object {
        const val CONFIG_URL_KEY = "com.evvirex.sdk.CONFIG_URL"
    }
}
