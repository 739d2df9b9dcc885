/*
 * Resolves the ad unit path, builds a request from the config extras, and suspends until
 * GamRewardedCallback resumes the continuation from RewardedAd.load. Unlike the interstitial path,
 * no app event handler or timeout is involved, and no cancellation handler is registered.
 */
package gam

import android.app.Activity
import aderror.MvLog
import app.ads.data.AdRequestData
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.suspendCancellableCoroutine
import config.AdUnitPaths

/**
 * Runs a single GAM rewarded ad request and waits for its load callback.
 */
 class GamRewardedRequest(
    private val config: AdRequestData,
    private val factory: RequesterFactory,
    private val activity: Activity,
) {
    suspend fun request(): Any? {
        val adUnitPath = config.adUnitParams.adUnitPath(AdUnitPaths.resolve(factory.adUnit))
        MvLog.debug { logRewardedRequest(adUnitPath) }
        val adRequest = factory.requestBuilder.build(config.extras)

        // The callback decides the result; sdkAware is true only when the config has an sdkLoader,
        // which enables its AdTitle check.
        return suspendCancellableCoroutine { continuation ->
            RewardedAd.load(
                activity,
                adUnitPath,
                adRequest,
                GamRewardedCallback(
                    continuation = continuation,
                    sdkAware = config.sdkLoader != null,
                ),
            )
        }
    }

    private fun logRewardedRequest(adUnitPath: String) =
        "Requesting GAM rewarded ad with path: $adUnitPath"
}
