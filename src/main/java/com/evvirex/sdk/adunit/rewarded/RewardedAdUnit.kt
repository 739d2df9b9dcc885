/*
 * The public rewarded ad unit: an adapter over FullscreenAdUnitCore that loads through
 * RewardedLoader and reports the session's events, the reward and completion to a
 * RewardedAdUnitListener.
 */
package com.evvirex.sdk.adunit.rewarded

import android.app.Activity
import com.evvirex.sdk.adunit.fullscreen.FullscreenAdUnitCore
import com.evvirex.sdk.error.AdError
import rewarded.RewardedLoader
import session.SessionListener

/** Receives a rewarded ad's load result, display events and reward on the main thread. */
interface RewardedAdUnitListener {
    fun onAdLoaded()
    fun onAdFailed(error: AdError)
    fun onImpressionRecorded() {}
    fun onAdClicked() {}
    fun onAdClosed() {}
    /** The user earned the reward. */
    fun onUserEarnedReward() {}
    /** The rewarded ad completed; called once per ad. */
    fun onAdCompleted() {}
}

/**
 * A full-screen rewarded ad. Call [loadAd] after MVSDK is initialized, then [show] once
 * [isReady]; call [destroy] when done.
 */
class RewardedAdUnit {

    var listener: RewardedAdUnitListener? = null

    private val core = FullscreenAdUnitCore<RewardedAdUnitParams>(
        adFormatName = "rewarded",
        loadSession = { params, activity -> RewardedLoader(params, activity) },
        onAdLoaded = { listener?.onAdLoaded() },
        onAdFailed = { error -> listener?.onAdFailed(error) },
        createSessionListener = {
            object : SessionListener {
                override fun onImpression() { listener?.onImpressionRecorded() }
                override fun onAdClicked() { listener?.onAdClicked() }
                override fun onAdClosed() { listener?.onAdClosed() }
                override fun onReward() { listener?.onUserEarnedReward() }
                override fun onSuccess() { listener?.onAdCompleted() }
            }
        },
    )

    val isReady: Boolean get() = core.isReady

    fun loadAd(activity: Activity, params: RewardedAdUnitParams) = core.loadAd(activity, params)

    /** Shows the loaded ad; before a load it only logs, and a second call shows nothing new. */
    fun show(activity: Activity) = core.present(activity)

    fun onPause() = core.onPause()
    fun onResume() = core.onResume()
    fun destroy() = core.destroy()
}
