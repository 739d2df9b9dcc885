/*
 * Log level, COPPA and targeting reach the SDK's log and the bid request, and the bid
 * request's rules: floor and HTTP error.
 */
package com.evvirex.sdk

import android.util.Log
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.error.AdError
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/**
 * Each test starts the SDK with initialize(), which must return null, and writes settings straight
 * onto the MVSDK singleton. It then loads a banner with loadBanner(), which returns a result
 * string. The assertions read lastOrtb(), a JSON object with the imp, regs and user sections, or
 * Robolectric's ShadowLog entries under the tag MVSDK.
 */
class SettingsTest : SdkTestBase() {

    @Test
    fun coppaAndTargetingFillTheBidRequest() {
        assertTrue(initialize() == null)
        MVSDK.coppa = true
        // One identifier with one uid; only its source is checked below, as user.eids[0].source.
        MVSDK.targeting.eids = listOf(ExtendedIdentifier("id5-sync.com", listOf(ExtendedIdentifier.Uid("ID5-1"))))
        // The list reaches the request as one string joined by commas with no spaces:
        // "sports,news".
        MVSDK.targeting.keywords = listOf("sports", "news")
        MVSDK.targeting.userData = listOf(JSONObject().put("id", "seg"))
        loadBanner(BannerAdUnitParams("banner-main", 320, 50))
        val ortb = lastOrtb()
        // The Boolean coppa flag is sent as the integer 1 under regs.
        assertEquals(1, ortb.getJSONObject("regs").getInt("coppa"))
        val user = ortb.getJSONObject("user")
        assertEquals("id5-sync.com", user.getJSONArray("eids").getJSONObject(0).getString("source"))
        assertEquals("sports,news", user.getString("keywords"))
        assertEquals("seg", user.getJSONArray("data").getJSONObject(0).getString("id"))
    }

    @Test
    fun theUnitFloorOverridesTheConfigFloor() {
        assertTrue(initialize() == null)
        loadBanner(BannerAdUnitParams("banner-main", 300, 250))
        // These params give no floor, so 0.5 comes from the config.
        assertEquals(0.5, lastOrtb().getJSONArray("imp").getJSONObject(0).getDouble("bidfloor"), 0.0)
        // The fourth argument, 1.2, replaces the config floor for this unit only.
        assertEquals("loaded 300x250", loadBanner(BannerAdUnitParams("banner-main", 300, 250, 1.2)))
        assertEquals(1.2, lastOrtb().getJSONArray("imp").getJSONObject(0).getDouble("bidfloor"), 0.0)
    }

    @Test
    fun anHttpErrorFailsTheLoad() {
        // The HTTP failure message asserted below must still pass this gate.
        MVSDK.setLogLevel(LogLevel.ERROR)
        // This config's bid server answers 404.
        assertTrue(initialize("bad-server") == null)
        // The 404 surfaces as this result string rather than as an exception.
        assertEquals("Failed to load ad", loadBanner(BannerAdUnitParams("banner-main", 320, 50)))
        // Only the prefix is matched, since the request URL follows it.
        assertTrue(ShadowLog.getLogsForTag("MVSDK").any { it.msg.startsWith("Ad load failed: HTTP 404 for ") })
    }

    @Test
    fun theLogLevelGatesEachCall() {
        assertTrue(initialize() == null)
        // A repeated initialize logs a warning.
        fun logs(level: LogLevel): List<Int> {
            // Cleared so each call sees only its own log entries.
            ShadowLog.clear()
            MVSDK.setLogLevel(level)
            MVSDK.initialize(activity, "demo-app", object : OnSdkInitializationListener {
                override fun onInitialized(error: AdError?) {}
            })
            return ShadowLog.getLogsForTag("MVSDK").map { it.type }
        }
        // ERROR hides the repeat warning, while WARNING lets exactly one entry through, at
        // Log.WARN.
        assertEquals(emptyList<Int>(), logs(LogLevel.ERROR))
        assertEquals(listOf(Log.WARN), logs(LogLevel.WARNING))
    }
}
