/*
 * Loads a banner, interstitial or rewarded ad for one ad unit id. Each load method turns the
 * caller's params into AdRequestData through the unit factory, asks the matching requester, and
 * returns the loaded ad directly when the request succeeds. For any other outcome, presentAd logs
 * the outcome and rethrows a failure that has no bid. Otherwise it checks consent and then, on the
 * main dispatcher, runs a format-specific builder that combines settings, consent, any returned
 * identifiers and the unit id. Banner and interstitial share one ImpressionTracker per request,
 * while rewarded runs without one.
 */
package app.ads.loader

import android.app.Activity
import app.ads.banner.BannerAd
import app.ads.banner.BannerAdHolder
import app.ads.banner.BannerAdResult
import ad.session.AdResult
import ad.session.InterstitialAdBuilder
import ad.session.RewardedAdBuilder
import app.ads.data.AdRequestData
import gam.AdIdentifiers
import app.ads.request.AdRequester
import gam.Outcome as AdRequestOutcome
import app.ads.request.BannerAdRequester
import app.ads.request.InterstitialAdRequester
import gam.Outcome.Failure as OutcomeFailure
import gam.Outcome.Success as OutcomeSuccess
import gam.Outcome.WithPayload as OutcomeWithPayload
import app.ads.request.RewardedAdRequester
import app.ads.result.InterstitialResult
import app.ads.result.RewardedResult
import app.adunit.AdUnitFactory
import rendering.AdSettings
import presenter.SettingsProvider as DefaultSettingsProvider
import app.settings.SettingsProvider
import aderror.MvLog
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import consent.ConsentChecker
import model.ConsentState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pending.BidSource
import pending.ImpressionTracker
import pending.TrackerFactory

/**
 * One instance serves a single adUnitId, and every fallback ad it builds carries that id.
 */
internal class AdLoader(
    private val adUnitFactory: AdUnitFactory,
    bannerRequester: BannerAdRequester,
    interstitialRequester: InterstitialAdRequester,
    rewardedRequester: RewardedAdRequester,
    private val consentChecker: ConsentChecker,
    settings: DefaultSettingsProvider,
    private val adUnitId: String,
    private val trackerFactory: TrackerFactory,
) {
    /**
     * The field is typed as AdRequester so the three load methods call the same request signature;
     * the constructor argument only decides which format is asked for.
     */
    private val bannerRequester: AdRequester = bannerRequester
    private val interstitialRequester: AdRequester = interstitialRequester
    private val rewardedRequester: AdRequester = rewardedRequester
    /**
     * Read through get() at build time in presentAd, so each fallback ad receives the settings
     * that are current at that moment.
     */
    private val settings: SettingsProvider = settings

    suspend fun loadBanner(
        params: BannerAdUnitParams,
        activity: Activity,
        position: Int,
    ): BannerAd {
        // Banners pass position into the unit factory, while the full-screen formats pass null.
        val requestData = adUnitFactory.createAdUnit(params, position)
        // Created before the request so that the same tracker reaches both the success result and
        // the fallback path, where an unfilled failure is recorded on it.
        val tracker = trackerFactory.createTracker(requestData)
        val outcome = bannerRequester.request(requestData, activity)

        // On success: wrap the loaded view directly
        // On payload / failure: run consent flow → build the format's own ad
        return when (outcome) {
            is OutcomeSuccess -> BannerAdResult(outcome.ad as AdManagerAdView, tracker)
            is OutcomeWithPayload, is OutcomeFailure -> presentBanner(requestData, outcome, activity, tracker)
        }
    }

    suspend fun loadInterstitial(params: InterstitialAdUnitParams, activity: Activity): AdResult {
        val requestData = adUnitFactory.createAdUnit(params, null)
        val tracker = trackerFactory.createTracker(requestData)
        val outcome = interstitialRequester.request(requestData, activity)

        // The when must cover all three outcome kinds because it has no else branch. On success,
        // the cast expects the requester to yield an AdManagerInterstitialAd, and any other type
        // throws ClassCastException.
        return when (outcome) {
            is OutcomeSuccess -> InterstitialResult(outcome.ad as AdManagerInterstitialAd, tracker)
            is OutcomeWithPayload, is OutcomeFailure -> presentInterstitial(requestData, outcome, activity, tracker)
        }
    }

    suspend fun loadRewarded(params: RewardedAdUnitParams, activity: Activity): AdResult {
        val requestData = adUnitFactory.createAdUnit(params, null)
        // No tracker is created for rewarded, so an unfilled failure on this path is rethrown
        // without being tracked.
        val outcome = rewardedRequester.request(requestData, activity)

        return when (outcome) {
            is OutcomeSuccess -> RewardedResult(outcome.ad as RewardedAd)
            is OutcomeWithPayload, is OutcomeFailure -> presentRewarded(requestData, outcome, activity)
        }
    }

    // --- Banner ---

    private suspend fun presentBanner(
        requestData: AdRequestData,
        outcome: AdRequestOutcome,
        activity: Activity,
        tracker: ImpressionTracker?,
    ): BannerAd =
        presentAd(
            requestData, outcome, activity, tracker, isFullscreen = false,
        ) { settings, consent, lifetime, ids ->
            createBannerAd(tracker, settings, consent, lifetime, ids)
        }

    // --- Interstitial ---

    private suspend fun presentInterstitial(
        requestData: AdRequestData,
        outcome: AdRequestOutcome,
        activity: Activity,
        tracker: ImpressionTracker?,
    ): AdResult =
        presentAd(
            requestData, outcome, activity, tracker, isFullscreen = true,
        ) { settings, consent, lifetime, ids ->
            createInterstitialAd(
                tracker,
                settings,
                consent,
                lifetime,
                ids,
            )
        }

    // --- Rewarded ---

    private suspend fun presentRewarded(
        requestData: AdRequestData,
        outcome: AdRequestOutcome,
        activity: Activity,
    ): AdResult =
        presentAd(
            requestData, outcome, activity, tracker = null, isFullscreen = true,
        ) { settings, consent, lifetime, ids ->
            createRewardedAd(settings, consent, lifetime, ids)
        }

    /**
     * Fallback flow when the request did not deliver a loaded ad:
     * - **Failure without bid**: track unfilled → rethrow.
     * - Otherwise: resolve consent → build the ad on the main thread.
     */
    private suspend fun <T> presentAd(
        requestData: AdRequestData,
        outcome: AdRequestOutcome,
        activity: Activity,
        tracker: ImpressionTracker?,
        isFullscreen: Boolean,
        build: (AdSettings, ConsentState, CoroutineScope, AdIdentifiers?) -> T,
    ): T {
        MvLog.debug { describeOutcome(outcome) }
        // Only a failure with no bid stops here. A failure whose requestData.bid is set skips this
        // branch and still goes on to build an ad, with null identifiers.
        if (outcome is OutcomeFailure && requestData.bid == null) {
            // Safe call because rewarded passes a null tracker, so nothing is recorded for that
            // format.
            tracker?.track(BidSource.UNFILLED)
            throw outcome.cause
        }
        // Only a payload outcome supplies identifiers. A failure with a bid leaves them null, so
        // the builders receive null primary and secondary ids.
        val identifiers = (outcome as? OutcomeWithPayload)?.payload
        // getOrThrow makes a failed consent check throw out of the load call before any ad is
        // built.
        val consentState = consentChecker.check(requestData, isFullscreen).getOrThrow()
        // The builder runs on the main dispatcher. The block's CoroutineScope is handed to the ad,
        // which keeps its context under a job of its own, so the ad outlives the block.
        return withContext(Dispatchers.Main) {
            build(settings.get(activity, consentState, isFullscreen, this), consentState, this, identifiers)
        }
    }

    /**
     * The holder takes the primary and secondary ids from the payload when one was returned, along
     * with the request's tracker.
     */
    internal fun createBannerAd(
        tracker: ImpressionTracker?,
        adSettings: AdSettings,
        consentState: ConsentState,
        lifetime: CoroutineScope,
        identifiers: AdIdentifiers?,
    ): BannerAdHolder =
        BannerAdHolder(adSettings, consentState, lifetime, adUnitId, identifiers?.primaryId, identifiers?.secondaryId, tracker)

    /**
     * Mirrors createBannerAd for the full-screen format, passing the same ids and the tracker
     * shared with loadInterstitial.
     */
    internal fun createInterstitialAd(
        tracker: ImpressionTracker?,
        adSettings: AdSettings,
        consentState: ConsentState,
        lifetime: CoroutineScope,
        identifiers: AdIdentifiers?,
    ): InterstitialAdBuilder =
        InterstitialAdBuilder(adSettings, consentState, lifetime, adUnitId, identifiers?.primaryId, identifiers?.secondaryId, tracker)

    /**
     * Built from settings, consent, lifetime and the unit id alone; identifiers is accepted so the
     * function fits the build lambda signature used by presentAd.
     */
    internal fun createRewardedAd(
        adSettings: AdSettings,
        consentState: ConsentState,
        lifetime: CoroutineScope,
        identifiers: AdIdentifiers?,
    ): RewardedAdBuilder =
        RewardedAdBuilder(adSettings, consentState, lifetime, adUnitId)

    /**
     * Produces the debug line from whatever string form the outcome provides.
     */
    private fun describeOutcome(outcome: AdRequestOutcome): String =
        "Gam request outcome: $outcome"
}
