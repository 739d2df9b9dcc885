/*
 * The factories that SdkComponent wires build the rewarded ad as an AdView inside an
 * AdContainerView with no ad chip, and the page's click on a banner reaches the listener.
 */
package com.evvirex.sdk

import ad.session.FullscreenAdDialog
import ad.view.AdContainerView
import adview.AdView
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitListener
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnit
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitListener
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import com.evvirex.sdk.error.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * One test covers a banner click reported by the page and the child views of a rewarded ad's
 * container.
 */
class RendererTest : SdkTestBase() {

    /**
     * Each child maps to "AdView" or to its view id as text, so an ad chip would appear as its id
     * number.
     */
    private fun kinds(container: AdContainerView) =
        (0 until container.childCount).map { container.getChildAt(it).let { v -> if (v is AdView) "AdView" else v.id.toString() } }

    @Test
    fun aPageClickReachesTheListenerAndFullscreenAdsHaveNoChip() {
        assertNull(initialize())
        val events = mutableListOf<String>()
        val banner = BannerAdUnit(activity).apply {
            listener = object : BannerAdUnitListener {
                override fun onAdLoaded(width: Int, height: Int) { events += "loaded" }
                override fun onAdFailed(error: AdError) { events += "failed" }
                override fun onAdClicked() { events += "clicked" }
            }
        }
        activity.setContentView(banner)
        banner.loadAd(BannerAdUnitParams("banner-main", 320, 50))
        waitFor { events.isNotEmpty() }
        finishPageLoads(banner)
        (banner.getChildAt(0) as AdContainerView).getAdView().pageCall("click", "https://example.com/landing")
        assertEquals(listOf("loaded", "clicked"), events)

        // This listener appends to the same list, so its "loaded" is the third entry the wait
        // below expects.
        val rewarded = RewardedAdUnit().apply {
            listener = object : RewardedAdUnitListener {
                override fun onAdLoaded() { events += "loaded" }
                override fun onAdFailed(error: AdError) {}
            }
        }
        rewarded.loadAd(activity, RewardedAdUnitParams("rewarded-main"))
        waitFor { events.size == 3 }
        rewarded.show(activity)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as FullscreenAdDialog
        finishPageLoads(dialog.window!!.decorView)
        // The rewarded container holds only the AdView, with no ad chip after it.
        assertEquals(listOf("AdView"), kinds(dialog.adContainer()))
    }
}
