/*
 * An ad view built for one InterstitialRequest.
 */
package interstitial

import adview.AdView
import android.app.Activity
import request.InterstitialRequest

/**
 * activity, isInterstitial and request are accepted to match the factory's call.
 */
class InterstitialAd(
    activity: Activity,
    isInterstitial: Boolean,
    val adView: AdView,
    request: InterstitialRequest,
)
