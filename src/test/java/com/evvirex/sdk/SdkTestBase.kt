/*
 * Shared set-up of the SDK's Robolectric tests: the backend stand-in, the manifest setting that
 * points the SDK at it, an Activity, and helpers that run the main looper while the SDK's
 * background work finishes and that finish the creative's page load as a WebView would.
 */
package com.evvirex.sdk

import ad.session.FullscreenAdDialog
import ad.view.AdContainerView
import adview.AdView
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import backend.EvviRexBackend
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitListener
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.error.AdError
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    lateinit var backend: EvviRexBackend
    lateinit var activity: Activity
    /** The banner of the last [loadBanner]. */
    lateinit var banner: BannerAdUnit

    @Before
    fun setUp() {
        MVSDK.resetForTesting()
        backend = EvviRexBackend.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.evvirex.sdk.CONFIG_URL", backend.baseUrl()) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        MVSDK.resetForTesting()
        MVSDK.setLogLevel(LogLevel.NONE)
        MVSDK.coppa = false
        MVSDK.targeting.eids = emptyList()
        MVSDK.targeting.keywords = emptyList()
        MVSDK.targeting.userData = emptyList()
        backend.stop()
    }

    /** Initializes the SDK as an app does and returns the listener's error (null on success). */
    fun initialize(slug: String = "demo-app"): AdError? {
        var result: Any? = null
        MVSDK.initialize(activity, slug, object : OnSdkInitializationListener {
            override fun onInitialized(error: AdError?) { result = error ?: Unit }
        })
        waitFor { result != null }
        return result as? AdError
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(5)
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the WebView reports once each creative page below [root] has loaded. */
    fun finishPageLoads(root: View) {
        if (root is AdContainerView) root.getAdView().let { it.webViewClient.onPageFinished(it, it.url) }
        if (root is ViewGroup) (0 until root.childCount).forEach { finishPageLoads(root.getChildAt(it)) }
        idle()
    }

    /** The AdContainerView this full-screen dialog shows. */
    fun FullscreenAdDialog.adContainer() = (container.contentView as ViewGroup).getChildAt(0) as AdContainerView

    /** Loads [params] into a banner in the Activity's content view; "loaded WxH" or the failure message. */
    fun loadBanner(params: BannerAdUnitParams): String {
        var result: String? = null
        banner = BannerAdUnit(activity).apply {
            listener = object : BannerAdUnitListener {
                override fun onAdLoaded(width: Int, height: Int) { result = "loaded ${width}x$height" }
                override fun onAdFailed(error: AdError) { result = error.message }
            }
        }
        activity.setContentView(banner)
        banner.loadAd(params)
        waitFor { result != null }
        return result!!
    }

    /** What the creative page does when it calls [method] on the SDK's JavaScript bridge. */
    fun AdView.pageCall(method: String, vararg args: String) {
        shadowOf(this).getJavascriptInterface("evvirex").let { bridge ->
            bridge.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
        }
        idle()
    }

    /** The ortb object of the last bid request the stand-in received. */
    fun lastOrtb(): JSONObject = JSONObject(backend.lastBidRequest()).getJSONObject("ortb")

    /** Waits until the stand-in has received [count] beacons, then a little longer for strays. */
    fun beacons(count: Int): List<String> {
        waitFor { backend.beacons().size >= count }
        Thread.sleep(200)
        return backend.beacons()
    }
}
