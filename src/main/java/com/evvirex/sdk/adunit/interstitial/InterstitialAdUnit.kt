/*
 * The public interstitial ad unit: an adapter over FullscreenAdUnitCore that loads through
 * InterstitialLoader and reports the session's events to an InterstitialAdUnitListener.
 */
package com.evvirex.sdk.adunit.interstitial

import android.app.Activity
import com.evvirex.sdk.adunit.fullscreen.FullscreenAdUnitCore
import com.evvirex.sdk.error.AdError
import interstitial.InterstitialLoader
import session.SessionListener

/** Receives an interstitial's load result and display events on the main thread. */
interface InterstitialAdUnitListener {
    fun onAdLoaded()
    fun onAdFailed(error: AdError)
    fun onImpressionRecorded() {}
    fun onAdClicked() {}
    fun onAdClosed() {}
}

/**
 * A full-screen interstitial ad. Call [loadAd] after MVSDK is initialized, then [show] once
 * [isReady]; call [destroy] when done.
 */
class InterstitialAdUnit {

    var listener: InterstitialAdUnitListener? = null

    private val core = FullscreenAdUnitCore<InterstitialAdUnitParams>(
        adFormatName = "interstitial",
        loadSession = { params, activity -> InterstitialLoader(params, activity) },
        onAdLoaded = { listener?.onAdLoaded() },
        onAdFailed = { error -> listener?.onAdFailed(error) },
        createSessionListener = {
            object : SessionListener {
                override fun onImpression() { listener?.onImpressionRecorded() }
                override fun onAdClicked() { listener?.onAdClicked() }
                override fun onAdClosed() { listener?.onAdClosed() }
                override fun onReward() {}
            }
        },
    )

    val isReady: Boolean get() = core.isReady

    fun loadAd(activity: Activity, params: InterstitialAdUnitParams) = core.loadAd(activity, params)

    /** Shows the loaded ad; before a load it only logs, and a second call shows nothing new. */
    fun show(activity: Activity) = core.present(activity)

    fun onPause() = core.onPause()
    fun onResume() = core.onResume()
    fun destroy() = core.destroy()
}
