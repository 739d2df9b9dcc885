/*
 * Turns a RewardedAd load into one outcome. A load error gives a failure with the error message.
 * When sdkAware is set and the ad's metadata marks the SDK's own creative, the result is an empty
 * payload; otherwise it is a success carrying the ad. Both callbacks return early once the
 * continuation is no longer active.
 */
package gam

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import aderror.MvLog
import errors.ErrorDetail
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * GAM rewarded load callback used by [GamRewardedRequest].
 * Ad metadata "AdTitle" set to "mvAdLoaded" marks the SDK's own creative.
 */
class GamRewardedCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val sdkAware: Boolean,
) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // A cancelled or already-resumed continuation ignores late callbacks, so a second resume
        // is never attempted.
        if (!continuation.isActive) return
        MvLog.debug { "GAM rewarded onAdFailedToLoad ${adError.message}" }
        continuation.resume(Outcome.Failure(ErrorDetail(adError.message)))
    }

    override fun onAdLoaded(ad: RewardedAd) {
        if (!continuation.isActive) return
        MvLog.debug { "GAM rewarded onAdLoaded" }
        // Example: AdTitle "mvAdLoaded" with sdkAware false still returns the ad as GAM's winner.
        val adTitle = ad.adMetadata.getString("AdTitle")
        // The SDK's own creative yields an empty payload; any other ad is returned as GAM's winner.
        if (sdkAware && adTitle == "mvAdLoaded") {
            MvLog.debug { "GAM rewarded mvAdLoaded: MVSDK wins" }
            continuation.resume(Outcome.WithPayload(AdIdentifiers(gamImpUrl = null, gamClickUrl = null)))
        } else {
            MvLog.debug { "GAM rewarded: GAM wins" }
            continuation.resume(Outcome.Success(ad))
        }
    }
}
