/*
 * BannerAdUnit loads a banner into the Activity, fails cleanly, and refreshes, pauses and
 * destroys as its code says.
 */
package com.evvirex.sdk

import ad.view.AdContainerView
import adview.AdView
import android.content.Context
import android.os.Looper
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitListener
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.error.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Every test here starts from the reset SDK, the backend and the Activity that SdkTestBase sets
 * up, and checks the order of the banner listener's callbacks.
 */
class BannerTest : SdkTestBase() {

    /**
     * Each listener callback is appended as a string in arrival order, so one list equality checks
     * both which callbacks fired and in what order.
     */
    private val events = mutableListOf<String>()

    /**
     * The context defaults to the Activity; passing the application context instead triggers the
     * banner's Activity-context failure.
     */
    private fun banner(context: Context = activity) = BannerAdUnit(context).apply {
        listener = object : BannerAdUnitListener {
            override fun onAdLoaded(width: Int, height: Int) { events += "loaded ${width}x$height" }
            override fun onAdFailed(error: AdError) { events += "failed ${error.message}" }
            override fun onImpressionRecorded() { events += "impression" }
        }
    }

    /** Runs the clock [seconds] on, then idles and sleeps as waitFor does, so a load it started can land. */
    private fun runFor(seconds: Long) {
        // idleFor moves the main looper's clock on and runs the tasks that fall due, such as a
        // refresh; the 50 rounds of idle plus a 20 ms sleep, about one second of real time, give
        // the background load time to post its result back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        repeat(50) { idle(); Thread.sleep(20) }
    }

    @Test
    fun loadsABannerIntoTheActivity() {
        assertNull(initialize())
        val banner = banner()
        // The banner is made the content view so it is attached to the Activity's window, as in an
        // app.
        activity.setContentView(banner)
        banner.loadAd(BannerAdUnitParams("banner-main", 320, 50))
        waitFor { events.isNotEmpty() }
        // The page load is finished before the assertion that expects the impression after the
        // load.
        finishPageLoads(banner)
        assertEquals(listOf("loaded 320x50", "impression"), events)
        // Expected layout: the banner's first child is the AdContainerView, holding the AdView at
        // index 0 and the ad chip at index 1.
        val container = banner.getChildAt(0) as AdContainerView
        assertTrue(container.getChildAt(0) is AdView)
        assertEquals(R.id.adChipView, container.getChildAt(1).id)
    }

    @Test
    fun failuresReachTheListener() {
        // Three failures, one per cause: a load before initialize, a banner built on the
        // application context, and the unit "banner-unsold", which the backend does not fill.
        banner().loadAd(BannerAdUnitParams("banner-main", 320, 50))
        assertNull(initialize())
        banner(activity.applicationContext).loadAd(BannerAdUnitParams("banner-main", 320, 50))
        banner().loadAd(BannerAdUnitParams("banner-unsold", 320, 50))
        waitFor { events.size == 3 }
        assertEquals(
            listOf("failed SDK is not initialized", "failed BannerAdUnit requires an Activity context", "failed Failed to load ad"),
            events,
        )
    }

    @Test
    fun refreshesOnItsIntervalUntilPausedOrDestroyed() {
        assertNull(initialize())
        // The 10 matches the 10-second clock advances below, and visibilityChecker always answers
        // true.
        val banner = banner().apply { autoRefreshInterval = 10; visibilityChecker = { true } }
        banner.loadAd(BannerAdUnitParams("banner-main", 320, 50))
        waitFor { events.size == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { events.size == 2 }
        // While paused, 30 seconds of clock, three intervals, must add no event.
        banner.onPause()
        runFor(30)
        assertEquals(2, events.size)
        banner.onResume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { events.size == 3 }
        // Destroyed while the next refresh's load is on its way: that load never lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // After destroy, runFor(30) gives that load and any later refresh time to report, and the
        // count must stay at 3.
        banner.destroy()
        runFor(30)
        assertEquals(3, events.size)
    }
}
