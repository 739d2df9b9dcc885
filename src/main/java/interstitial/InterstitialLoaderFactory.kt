/*
 * Builds the InterstitialAd, and with it the ad view, for one request.
 */
package interstitial

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import request.InterstitialRequest

fun interface InterstitialLoaderFactory {
    fun create(activity: Activity, isInterstitial: Boolean, request: InterstitialRequest, scope: CoroutineScope): InterstitialAd
}
