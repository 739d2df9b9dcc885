/*
 * Job 8: the factories that SdkComponent wires build each fallback ad as an AdView inside an
 * AdContainerView, with the ad chip outside fullscreen, and the page's click reaches the listener.
 */
package com.evvirex.sdk

import ad.session.FullscreenAdDialog
import ad.view.AdContainerView
import adview.AdView
import android.view.ViewGroup
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitListener
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnit
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitListener
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnit
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitListener
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import com.evvirex.sdk.error.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RendererTest : SdkTestBase() {

    private fun kinds(container: AdContainerView) =
        (0 until container.childCount).map { container.getChildAt(it).let { v -> if (v is AdView) "AdView" else v.id.toString() } }

    @Test
    fun eachKindIsAnAdViewInAnAdContainerView() {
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
        val bannerContainer = banner.getChildAt(0) as AdContainerView
        assertEquals(listOf("AdView", R.id.adChipView.toString()), kinds(bannerContainer))
        bannerContainer.getAdView().pageCall("click", "https://example.com/landing")
        assertEquals(listOf("loaded", "clicked"), events)

        var loaded = 0
        val interstitial = InterstitialAdUnit().apply {
            listener = object : InterstitialAdUnitListener {
                override fun onAdLoaded() { loaded++ }
                override fun onAdFailed(error: AdError) {}
            }
        }
        val rewarded = RewardedAdUnit().apply {
            listener = object : RewardedAdUnitListener {
                override fun onAdLoaded() { loaded++ }
                override fun onAdFailed(error: AdError) {}
            }
        }
        interstitial.loadAd(activity, InterstitialAdUnitParams("interstitial-main"))
        rewarded.loadAd(activity, RewardedAdUnitParams("rewarded-main"))
        waitFor { loaded == 2 }
        for (show in listOf({ interstitial.show(activity) }, { rewarded.show(activity) })) {
            show()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as FullscreenAdDialog
            finishPageLoads(dialog.window!!.decorView)
            val container = (dialog.container.contentView as ViewGroup).getChildAt(0) as AdContainerView
            assertEquals(listOf("AdView"), kinds(container))
            dialog.dismiss()
        }
    }
}
