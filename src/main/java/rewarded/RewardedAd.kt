/*
 * A rewarded ad: the interstitial holding its ad view, built with the rewarded request and mode.
 */
package rewarded

import android.app.Activity
import interstitial.InterstitialAd
import request.AdRequest

/**
 * activity, request and mode are accepted to match the factory's call.
 */
class RewardedAd(
    activity: Activity,
    request: AdRequest,
    mode: RewardedMode,
    val interstitial: InterstitialAd,
)
