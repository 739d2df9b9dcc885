/*
 * Gives rewarded loading a suspend invoke with the same shape as FullscreenAdUnitCore's
 * loadSession, forwarding to the SDK's ad loader.
 */
package rewarded

import android.app.Activity
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import ad.session.AdResult

object RewardedLoader {
    suspend operator fun invoke(params: RewardedAdUnitParams, activity: Activity): AdResult =
        MVSDK.sdkComponent.adLoader.value.loadRewarded(params, activity)
}
