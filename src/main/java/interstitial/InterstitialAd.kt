/*
 * An ad view built for one InterstitialRequest, together with the Activity flag and request it
 * was made from.
 */
package interstitial

import adview.AdView
import android.app.Activity
import request.InterstitialRequest

class InterstitialAd(
    activity: Activity,
    val isInterstitial: Boolean,
    val adView: AdView,
    val request: InterstitialRequest,
)
