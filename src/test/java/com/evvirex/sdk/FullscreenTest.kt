/*
 * The public InterstitialAdUnit and RewardedAdUnit load and show the SDK creative in
 * a dialog; the reward is granted once when the countdown completes and never on an early close.
 */
package com.evvirex.sdk

import ad.session.FullscreenAdDialog
import adview.AdView
import android.os.Looper
import android.view.View
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnit
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitListener
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnit
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitListener
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import com.evvirex.sdk.error.AdError
import model.VideoState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rendering.PlaybackEvent
import java.time.Duration

/**
 * Tests share one backend-driven flow: initialize, load a unit, show it, then drive the dialog's
 * clock or page and check the recorded callbacks.
 */
class FullscreenTest : SdkTestBase() {

    private val events = mutableListOf<String>()

    private fun interstitial() = InterstitialAdUnit().apply {
        listener = object : InterstitialAdUnitListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailed(error: AdError) { events += "failed ${error.message}" }
            override fun onImpressionRecorded() { events += "impression" }
            override fun onAdClosed() { events += "closed" }
        }
    }

    /**
     * This listener has no impression callback, so rewarded runs record no "impression".
     */
    private fun rewarded() = RewardedAdUnit().apply {
        listener = object : RewardedAdUnitListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailed(error: AdError) { events += "failed ${error.message}" }
            override fun onAdClosed() { events += "closed" }
            override fun onUserEarnedReward() { events += "reward" }
            override fun onAdCompleted() { events += "completed" }
        }
    }

    /** Shows the ad, finishes its page load and returns its dialog. */
    private fun showLoaded(show: () -> Unit): FullscreenAdDialog {
        // The first event is either "loaded" or a failure; the dialog is found only after show and
        // an idle let it be created and shown.
        waitFor { events.isNotEmpty() }
        show()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as FullscreenAdDialog
        // The page load is finished from the dialog's decor view, since the creative sits inside
        // the dialog window.
        finishPageLoads(dialog.window!!.decorView)
        return dialog
    }

    /** Initializes, loads a rewarded ad of the unit the stand-in bids on and shows it. */
    private fun showRewarded(): FullscreenAdDialog {
        assertNull(initialize())
        val unit = rewarded()
        unit.loadAd(activity, RewardedAdUnitParams("rewarded-main"))
        return showLoaded { unit.show(activity) }
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        assertNull(initialize())
        val unit = interstitial()
        unit.loadAd(activity, InterstitialAdUnitParams("interstitial-main"))
        val dialog = showLoaded { unit.show(activity) }
        val container = dialog.adContainer()
        assertTrue(container.getChildAt(0) is AdView)
        // A second show while the dialog is up must add no event, as the list asserted below
        // confirms.
        unit.show(activity)
        // Tapping the close button reports "closed" and dismisses the dialog.
        dialog.container.closeButton.performClick()
        idle()
        assertEquals(listOf("loaded", "impression", "closed"), events)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fullscreenFailuresReachTheListener() {
        interstitial().loadAd(activity, InterstitialAdUnitParams("interstitial-main"))
        assertNull(initialize())
        val unit = interstitial()
        unit.loadAd(activity, InterstitialAdUnitParams("interstitial-unsold"))
        waitFor { events.size == 2 }
        assertEquals(listOf("failed SDK is not initialized", "failed Failed to load ad"), events)
        // A unit whose load failed is not ready to show.
        assertFalse(unit.isReady)
    }

    @Test
    fun rewardIsGrantedOnceWhenTheCountdownCompletes() {
        val dialog = showRewarded()
        val container = dialog.adContainer()
        // The close button stays hidden while the reward is still counting down.
        assertTrue(dialog.container.closeButton.visibility != View.VISIBLE)
        // Nothing beyond "loaded" by 4 seconds, then reward, completed and closed by 6, so the
        // countdown completes between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("loaded"), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("loaded", "reward", "completed", "closed"), events)
        assertFalse(dialog.isShowing)
        // A second completion from the same ad grants nothing.
        container.listener!!.onEvent(PlaybackEvent(VideoState.COMPLETE))
        // Idling runs anything the repeated completion posted before the count is checked.
        idle()
        assertEquals(4, events.size)
    }

    @Test
    fun anEarlyCloseGrantsNothing() {
        val dialog = showRewarded()
        // The page asks the SDK bridge to close before the countdown has run; 10 more seconds must
        // still bring no reward or completion.
        dialog.adContainer().getAdView().pageCall("close")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("loaded", "closed"), events)
    }
}
