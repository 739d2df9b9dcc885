/*
 * Each ad sends one impression beacon to the config's mitUrl, built by UrlUtils from the
 * winning bid, or an unfilled one; a blank mitUrl creates no tracker and an invalid one sends nothing.
 */
package com.evvirex.sdk

import ad.view.AdContainerView
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import rendering.ImpressionEvent

class BeaconTest : SdkTestBase() {

    /** Loads and shows a banner of [unit], finishing its page load as the WebView would. */
    private fun showBanner(unit: String) {
        loadBanner(BannerAdUnitParams(unit, 320, 50))
        finishPageLoads(banner)
    }

    @Test
    fun aShownAdSendsOneBeaconWithItsBid() {
        assertNull(initialize())
        showBanner("banner-main")
        // A second impression from the same ad sends no second beacon.
        (banner.getChildAt(0) as AdContainerView).listener!!.onEvent(ImpressionEvent)
        val beacon = beacons(1).single()
        val bidId = backend.winNotices().single()
        assertTrue(beacon, beacon.startsWith("/mit?adId=$bidId&bidder=evvirex&cpm=0.75&"))
        assertTrue(beacon, beacon.contains("&hb_adid=$bidId&") && beacon.contains("&pt=prebid&"))
    }

    @Test
    fun anUnfilledLoadSendsAnUnfilledBeacon() {
        assertNull(initialize())
        showBanner("banner-unsold")
        val beacon = beacons(1).single()
        assertTrue(beacon, beacon.startsWith("/mit?adId=&bidder=none&cpm=0&") && beacon.contains("&pt=unfilled&"))
    }

    @Test
    fun aBlankOrInvalidMitUrlSendsNothing() {
        MVSDK.setLogLevel(LogLevel.ERROR)
        assertNull(initialize("no-mit"))
        showBanner("banner-main")
        assertTrue(ShadowLog.getLogsForTag("MVSDK").none { it.msg.contains("mit_url") })
        MVSDK.resetForTesting()
        assertNull(initialize("bad-mit"))
        showBanner("banner-main")
        Thread.sleep(200)
        assertEquals(emptyList<String>(), backend.beacons())
        assertTrue(ShadowLog.getLogsForTag("MVSDK").any { it.msg.contains("INVALID mit_url (not a url)") })
    }
}
