/*
 * The SettingsProvider used by the ad loader. From the consent result's layout it builds an ad
 * view, through the rewarded factory for units that carry a reward and through the interstitial
 * factory otherwise, and wraps it in an AdContainerView that starts loading the layout URL.
 */
package presenter

import ad.view.AdContainerView
import android.app.Activity
import container.AdTracker
import interstitial.InterstitialLoaderFactory
import kotlinx.coroutines.CoroutineScope
import model.ConsentState
import model.RewardedUnit
import rendering.AdSettings
import request.AdRequest
import request.InterstitialRequest
import request.RequestParams
import rewarded.RewardedLoaderFactory

/**
 * tracker is accepted to match the session factory's call; the rewarded factory reads the same
 * tracker itself.
 */
class SettingsProvider(
    private val loaderFactory: InterstitialLoaderFactory,
    tracker: AdTracker,
    private val rewardedFactory: RewardedLoaderFactory,
) : app.settings.SettingsProvider {

    override fun get(activity: Activity, consent: ConsentState, isFullscreen: Boolean, scope: CoroutineScope): AdSettings {
        val layout = consent.layout
        val request = InterstitialRequest(layout.width, layout.height, layout.url)
        val reward = consent.adUnit.currentReward
        val adView = if (reward != null) {
            // Only a RewardedUnit carries a viewing duration; any other rewarded placement needs none.
            val duration = (consent.adUnit as? RewardedUnit)?.durationMillis ?: 0L
            val params = RequestParams(reward, duration)
            rewardedFactory.create(activity, AdRequest(request, params), isFullscreen, scope).interstitial.adView
        } else {
            loaderFactory.create(activity, isFullscreen, request, scope).adView
        }
        return AdContainerView(activity, isFullscreen, adView, layout)
    }
}
