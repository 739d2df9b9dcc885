/*
 * Builds a RewardedAd, with its ad view and viewing mode, for one rewarded request.
 */
package rewarded

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import request.AdRequest

fun interface RewardedLoaderFactory {
    fun create(activity: Activity, request: AdRequest, isInterstitial: Boolean, scope: CoroutineScope): RewardedAd
}
