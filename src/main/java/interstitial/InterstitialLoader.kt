/*
 * Gives interstitial loading a suspend invoke with the same (params, activity) -> AdResult shape
 * as FullscreenAdUnitCore's loadSession, forwarding to the SDK's ad loader.
 */
package interstitial

import android.app.Activity
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import ad.session.AdResult

object InterstitialLoader {
    suspend operator fun invoke(params: InterstitialAdUnitParams, activity: Activity): AdResult =
        MVSDK.sdkComponent.adLoader.value.loadInterstitial(params, activity)
}
