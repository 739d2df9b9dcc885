/*
 * MVSDK.initialize fetches the config by slug from the backend and reports on the main thread.
 */
package com.evvirex.sdk

import android.os.Looper
import com.evvirex.sdk.error.AdError
import exception.ConfigurationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test starts from an SDK reset by SdkTestBase and talks to its backend.
 */
class InitializeTest : SdkTestBase() {

    @Test
    fun initializesWithAGoodSlugOnTheMainThread() {
        var onMain = false
        // The "not called" sentinel tells a callback that has not run from one that reported a
        // null error.
        var error: Any? = "not called"
        MVSDK.initialize(activity, "demo-app", object : OnSdkInitializationListener {
            override fun onInitialized(e: AdError?) {
                // Records whether the callback ran on the main looper.
                onMain = Looper.myLooper() == Looper.getMainLooper()
                error = e
            }
        })
        waitFor { error != "not called" }
        assertNull(error)
        assertTrue(onMain)
        assertTrue(MVSDK.isInitialized)
    }

    @Test
    fun emptySlugFailsAtOnceAndALaterCallStillProceeds() {
        var message: String? = null
        MVSDK.initialize(activity, "", object : OnSdkInitializationListener {
            override fun onInitialized(error: AdError?) { message = error?.message }
        })
        // The message is checked with no waiting, so an empty slug reports its failure before
        // initialize returns.
        assertEquals("Failed to initialize SDK, slug is empty", message)
        // That failure does not block a later initialization, which then succeeds.
        assertNull(initialize())
    }

    @Test
    fun unknownSlugAndEmptySellerIdFail() {
        // A failed fetch, an HTTP 404 or a configuration error, leaves the SDK uninitialized.
        assertTrue(initialize("unknown-slug")!!.message.contains("404"))
        assertFalse(MVSDK.isInitialized)
        assertTrue(initialize("no-seller")!!.cause is ConfigurationException)
        assertFalse(MVSDK.isInitialized)
    }

    @Test
    fun aSecondCallIsIgnored() {
        val calls = mutableListOf<String>()
        fun call(slug: String) = MVSDK.initialize(activity, slug, object : OnSdkInitializationListener {
            override fun onInitialized(error: AdError?) { calls += "$slug ${error?.message}" }
        })
        call("demo-app")
        // Both later calls must be dropped: this one arrives while the first is in flight, the
        // next after it has finished.
        call("unknown-slug") // while the first is still running
        waitFor { calls.isNotEmpty() }
        call("unknown-slug") // once it has finished
        // The sleep and idle give an ignored call time to report if it were going to, so an empty
        // tail is meaningful.
        Thread.sleep(300)
        idle()
        assertEquals(listOf("demo-app null"), calls)
        assertTrue(MVSDK.isInitialized)
    }
}
