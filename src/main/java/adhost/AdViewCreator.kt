/*
 * Makes the AdViewHost for a newly built ad view.
 */
package adhost

import adview.AdView
import kotlinx.coroutines.CoroutineScope

fun interface AdViewCreator {
    fun create(adView: AdView, isInterstitial: Boolean, scope: CoroutineScope): AdViewHost
}
