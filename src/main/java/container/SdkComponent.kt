/*
 * The part that starts everything: built by MVSDK from the app's Context, it holds the consent
 * manager, signal source and beacon transport, fetches the config by slug in initialize, and then
 * wires the bid, GAM, tracker and renderer parts into the banner and full-screen AdLoaders.
 */
package container

import advertisingid.AdIdProvider
import advertisingid.ConsentPreferences
import android.app.Application
import android.content.Context
import android.os.SystemClock
import app.ads.loader.AdLoader
import app.ads.loader.ConsentManager
import app.ads.loader.SignalSource
import app.ads.request.BannerAdRequester
import app.ads.request.InterstitialAdRequester
import app.ads.request.RewardedAdRequester
import app.adunit.AdUnitFactory
import assets.AdAssets
import bidding.BidDependencies
import cmp.CmpManager
import config.AdConfig
import config.AdSettings
import config.AdUnitPaths
import config.ConfigFetcher
import config.ConfigService
import config.ConfigStore
import consent.ConsentChecker
import core.TimeSource
import device.DeviceInfo
import environment.NetworkInfo
import gam.GamRequestBuilder
import gam.RequesterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lifecycle.ActivityLifecycle
import network.NetworkClient
import pending.BeaconTransport
import pending.TrackerFactory
import presenter.SettingsProvider

/**
 * config is lateinit, so initialize must complete before anything reaches viewComponents,
 * trackerFactory, requesterFactory, adSessionFactory or either loader; reading config earlier
 * throws UninitializedPropertyAccessException.
 */
class SdkComponent(context: Context) {

    /**
     * Holding the application context avoids keeping an Activity alive, and adSessionFactory casts
     * it to Application to build ActivityLifecycle.
     */
    private val appContext: Context = context.applicationContext
    private val appModule = AppModule(appContext)
    /**
     * This is a getter, not a stored value, so each read goes through the module's clientLazy and
     * no client is created until a part first needs one.
     */
    private val httpClient: NetworkClient get() = appModule.clientLazy.value as NetworkClient

    val signalSource: Lazy<SignalSource> = lazy { SignalSource() }

    val consentManager: Lazy<ConsentManager> = lazy {
        val preferences = appModule.consentPreferencesLazy.value as ConsentPreferences
        // SupervisorJob keeps one failing child coroutine from cancelling the scope's other work,
        // and Dispatchers.Main runs that work on the main thread.
        ConsentManager(CmpManager(preferences.sharedPreferences), CoroutineScope(SupervisorJob() + Dispatchers.Main), preferences)
    }

    val beaconTransport: Lazy<BeaconTransport> = lazy { BeaconTransport(httpClient) }

    /** Set by [initialize]; the parts below are built from it on first use. */
    private lateinit var config: AdConfig

    private val deviceInfo: DeviceInfo get() = appModule.deviceProfileLazy.value as DeviceInfo
    private val networkInfo: NetworkInfo get() = appModule.networkInfoLazy.value as NetworkInfo
    /**
     * elapsedRealtime is monotonic and keeps counting through deep sleep, which fits the
     * TimeSource rule that only differences between readings matter.
     */
    private val timeSource = TimeSource { SystemClock.elapsedRealtime() }

    /**
     * AdComponents and ViewComponents are given the same signalSource instance, so both work from
     * one set of signals.
     */
    private val viewComponents by lazy {
        val adComponents = AdComponents(appModule, signalSource.value)
        ViewComponents(config, httpClient, adComponents.bidDependencies.value as BidDependencies, signalSource.value)
    }
    private val trackerFactory by lazy { TrackerFactory(config, deviceInfo, beaconTransport.value) }
    private val requesterFactory by lazy {
        // fromConfig passes the raw config.adUnit string, and timeoutMillis is 0 when the config
        // omitted it.
        RequesterFactory(AdUnitPaths.fromConfig(config), GamRequestBuilder(), config.timeoutMillis, Dispatchers.Main)
    }
    private val adViewFactory by lazy {
        AdViewFactory(
            appModule.siteInfo.value as AdSettings, appModule.adIdProviderLazy.value as AdIdProvider,
            deviceInfo, networkInfo, httpClient, timeSource,
        )
    }
    private val adSessionFactory by lazy {
        AdSessionFactory(
            deviceInfo, adViewFactory.adViewCreator, networkInfo, timeSource, adViewFactory.assetsLazy.value as AdAssets,
            ActivityLifecycle(appContext as Application), config.siteId.orEmpty(), config.placementId,
        )
    }

    /**
     * bannerAdLoader and adLoader each call createLoader, giving two separate AdLoader objects
     * that share the single viewComponents, requesterFactory, trackerFactory and adSessionFactory
     * built by the lazies above.
     */
    internal val bannerAdLoader: Lazy<AdLoader> = lazy { createLoader() }
    internal val adLoader: Lazy<AdLoader> = lazy { createLoader() }

    /** Fetches the config for [slug] from the config service that the app's manifest names. */
    suspend fun initialize(slug: String) {
        val store = appModule.storage.value as ConfigStore
        // config is assigned only after the fetch returns, so a fetch that throws leaves it as it
        // was; a later successful call replaces it, but parts already built keep the config they
        // were made with.
        config = ConfigFetcher(ConfigService(httpClient, store.configUrl)).fetchConfig(slug)
    }

    /**
     * All three requesters wrap the same requesterFactory, so banner, interstitial and rewarded
     * requests share one path, timeout and dispatcher.
     */
    private fun createLoader() = AdLoader(
        viewComponents.adUnitFactoryLazy.value as AdUnitFactory,
        BannerAdRequester(requesterFactory),
        InterstitialAdRequester(requesterFactory),
        RewardedAdRequester(requesterFactory),
        viewComponents.consentCheckerLazy.value as ConsentChecker,
        adSessionFactory.settingsProviderLazy.value as SettingsProvider,
        config.placementId,
        trackerFactory,
    )
}
