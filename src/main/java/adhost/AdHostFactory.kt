/*
 * Makes the AdHost for an ad view and its AdViewHost; returns null when the view has no Activity
 * to be hosted in.
 */
package adhost

import adview.AdView
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference

fun interface AdHostFactory {
    fun create(
        adView: WeakReference<AdView>,
        host: WeakReference<AdViewHost>,
        isInterstitial: Boolean,
        scope: CoroutineScope,
    ): AdHost?
}
