/*
 * The example app's one Activity: the app's part of each step. It initializes the SDK with a slug,
 * runs the consent calls, sets the global settings and loads banner, interstitial and rewarded ads,
 * printing every result and listener call that the SDK returns.
 */
package com.evvirex.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.evvirex.sdk.LogLevel
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.OnSdkInitializationListener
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
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import org.json.JSONObject

/**
 * Each public method makes one SDK call, prints what comes back through print and, where it takes
 * a done callback, passes the result on after printing, so a caller can wait for each step in
 * turn.
 */
class ExampleActivity : Activity() {

    /**
     * Set once in onCreate and read by loadBanner; reading it before onCreate throws
     * UninitializedPropertyAccessException. Only the Activity can assign it.
     */
    lateinit var content: LinearLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Vertical orientation stacks the banners that successive loadBanner calls add, one below
        // the other.
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(content)
    }

    /**
     * Every line goes to standard output with a fixed prefix: print("x") writes "[example] x".
     */
    fun print(line: String) = println("[example] $line")

    /**
     * done receives the same AdError, or null, that the listener got, and runs after the result
     * line is printed.
     */
    fun initialize(slug: String, done: (AdError?) -> Unit) =
        MVSDK.initialize(this, slug, object : OnSdkInitializationListener {
            override fun onInitialized(error: AdError?) {
                // On failure the error message is printed, e.g. "initialize('s'): failed:
                // <message>"; on success the line shows MVSDK.isInitialized as read at that
                // moment.
                print("initialize('$slug'): " + (error?.let { "failed: ${it.message}" } ?: "initialized=${MVSDK.isInitialized}"))
                done(error)
            }
        })

    /**
     * The Boolean the SDK passes back is printed as canRequestAds and then handed unchanged to
     * done.
     */
    fun checkConsent(done: (Boolean) -> Unit) =
        MVSDK.checkAndPresentConsentIfNeeded(this) { print("checkAndPresentConsentIfNeeded: canRequestAds=$it"); done(it) }

    /**
     * Same shape as checkConsent, but it goes through presentConsentDialog.
     */
    fun presentConsent(done: (Boolean) -> Unit) =
        MVSDK.presentConsentDialog(this) { print("presentConsentDialog: canRequestAds=$it"); done(it) }

    /**
     * There is no callback here: the line is printed as soon as resetConsent returns.
     */
    fun resetConsent() {
        MVSDK.resetConsent()
        print("resetConsent()")
    }

    /**
     * The summary line is fixed text. It is not read back from the SDK, so it reads the same
     * whatever the setters did.
     */
    fun applySettings() {
        MVSDK.setLogLevel(LogLevel.DEBUG)
        MVSDK.coppa = true
        // A single extended identifier with source "id5-sync.com" and one uid.
        MVSDK.targeting.eids = listOf(ExtendedIdentifier("id5-sync.com", listOf(ExtendedIdentifier.Uid("ID5-example"))))
        MVSDK.targeting.keywords = listOf("sports", "news")
        MVSDK.targeting.userData = listOf(JSONObject().put("id", "segments").put("name", "example-dmp"))
        // First-party data is set by key, and the value is the string "7", not a number.
        MVSDK.targeting.firstPartyData.set("level", "7")
        print("settings: logLevel=DEBUG coppa=true eids, keywords, userData, firstPartyData set")
    }

    /**
     * done runs on onAdLoaded and on onAdFailed alike, so a caller that waits on it cannot tell
     * success from failure without the printed line. The view is returned so the caller can
     * inspect its place in the hierarchy.
     */
    fun loadBanner(adUnit: String, done: () -> Unit): BannerAdUnit {
        val banner = BannerAdUnit(this)
        banner.autoRefreshInterval = 0
        banner.listener = object : BannerAdUnitListener {
            override fun onAdLoaded(width: Int, height: Int) { print("banner $adUnit: onAdLoaded($width, $height)"); done() }
            override fun onAdFailed(error: AdError) { print("banner $adUnit: onAdFailed(${error.message})"); done() }
            override fun onImpressionRecorded() = print("banner $adUnit: onImpressionRecorded")
            override fun onAdClicked() = print("banner $adUnit: onAdClicked")
            override fun onAdClosed() = print("banner $adUnit: onAdClosed")
        }
        // The banner joins the content layout before loadAd, so it is already in the Activity's
        // hierarchy while the ad loads.
        content.addView(banner)
        // Requests a 320 by 50 banner for the given ad unit id.
        banner.loadAd(BannerAdUnitParams(adUnit, 320, 50))
        return banner
    }

    /**
     * done(true) means loaded and done(false) means failed. The other callbacks only print. The
     * caller shows the returned unit itself.
     */
    fun loadInterstitial(adUnit: String, done: (Boolean) -> Unit): InterstitialAdUnit {
        val unit = InterstitialAdUnit()
        unit.listener = object : InterstitialAdUnitListener {
            override fun onAdLoaded() { print("interstitial $adUnit: onAdLoaded"); done(true) }
            override fun onAdFailed(error: AdError) { print("interstitial $adUnit: onAdFailed(${error.message})"); done(false) }
            override fun onImpressionRecorded() = print("interstitial $adUnit: onImpressionRecorded")
            override fun onAdClicked() = print("interstitial $adUnit: onAdClicked")
            override fun onAdClosed() = print("interstitial $adUnit: onAdClosed")
        }
        unit.loadAd(this, InterstitialAdUnitParams(adUnit))
        return unit
    }

    /**
     * Same pattern as loadInterstitial. onUserEarnedReward and onAdCompleted only print and do not
     * call done.
     */
    fun loadRewarded(adUnit: String, done: (Boolean) -> Unit): RewardedAdUnit {
        val unit = RewardedAdUnit()
        unit.listener = object : RewardedAdUnitListener {
            override fun onAdLoaded() { print("rewarded $adUnit: onAdLoaded"); done(true) }
            override fun onAdFailed(error: AdError) { print("rewarded $adUnit: onAdFailed(${error.message})"); done(false) }
            override fun onImpressionRecorded() = print("rewarded $adUnit: onImpressionRecorded")
            override fun onAdClosed() = print("rewarded $adUnit: onAdClosed")
            override fun onUserEarnedReward() = print("rewarded $adUnit: onUserEarnedReward")
            override fun onAdCompleted() = print("rewarded $adUnit: onAdCompleted")
        }
        unit.loadAd(this, RewardedAdUnitParams(adUnit))
        return unit
    }
}
