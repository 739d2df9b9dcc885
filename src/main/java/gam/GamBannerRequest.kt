/*
 * Builds a GAM banner view for the resolved ad unit path, using the first configured size. It
 * passes the view to the factory's loadBanner together with a request built from the config extras
 * and returns that call's result. Whether the config has an sdkLoader is passed along as a flag.
 */
package gam

import android.app.Activity
import aderror.MvLog
import app.ads.data.AdRequestData
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import config.AdUnitPaths

/**
 * Runs a single GAM banner request: builds the AdManagerAdView, loads it, and returns the load result.
 */
 class GamBannerRequest(
    private val config: AdRequestData,
    private val factory: RequesterFactory,
    private val activity: Activity,
) {
    suspend fun request(): Any? {
        // Fails fast with IllegalStateException for any other params type, since only banner
        // params supply sizes.
        val params = config.adUnitParams as? BannerAdUnitParams
            ?: throw IllegalStateException("BannerGamHandler requires BannerAdUnitParams")
        val adUnitPath = params.adUnitPath(AdUnitPaths.resolve(factory.adUnit))
        MvLog.debug { logRequest(adUnitPath) }

        val adManagerAdView = AdManagerAdView(activity)
        adManagerAdView.adUnitId = adUnitPath
        // Only the first size is used, and an empty sizes list makes first() throw
        // NoSuchElementException.
        val (width, height) = params.sizes.first()
        adManagerAdView.setAdSize(AdSize(width, height))

        val adRequest = factory.requestBuilder.build(config.extras)
        return factory.loadBanner(adManagerAdView, adRequest, config.sdkLoader != null)
    }

    private fun logRequest(adUnitPath: String) = "Requesting GAM ad with path: $adUnitPath"
}
