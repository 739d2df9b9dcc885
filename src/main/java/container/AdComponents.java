/*
 * Dependency container for the bidding objects. Each component is a Kotlin lazy that is built on
 * its first getValue and reused after that. Its factory methods pull shared services from
 * AppModule's lazies and from this container's own lazies. Reading adController therefore builds
 * the whole graph: an AdSizeResolver (from the loader and DeviceInfo), a RequestBuilders (from
 * SiteDetails, AdFetcher, ConsentProvider, TokenProvider and ViewTracker), and the
 * ConsentProvider. The field names don't describe what they hold. For example, sessionTracker
 * holds the ConsentProvider and viewModel holds the AdSizeResolver.
 */
package container;

import app.ads.loader.SignalSource;

import config.AdSettings;

import consent.ConsentStore;

import device.DeviceInfo;
import device.ScreenInfo;
import device.ScreenSettings;
import device.UserAgentProvider;

import network.NetworkClient;

import advertisingid.AdIdProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

import bidding.AdFetcher;
import bidding.AdSizeResolver;
import bidding.BidDependencies;
import bidding.ConsentProvider;
import bidding.RequestBuilder;
import bidding.RequestBuilders;
import bidding.ScreenSizeHolder;
import bidding.SiteDetails;
import bidding.TokenProvider;
import bidding.ViewTracker;

public final class AdComponents {

    /**
     * Holds a ScreenSizeHolder; provideViewModel reads it, so the resolver and anything else using
     * this lazy share one instance.
     */
    @NotNull
    public final Lazy loader;
    @NotNull
    public final Lazy tokenProvider;
    @NotNull
    public final Lazy viewTracker;
    /**
     * Holds a SiteDetails made from AppModule's networkInfo lazy.
     */
    @NotNull
    public final Lazy cacheStore;
    @NotNull
    public final Lazy requestBuilder;
    @NotNull
    public final Lazy adFetcher;
    /**
     * Holds the single ConsentProvider; renderer and adController both read this lazy, so they
     * receive the same object.
     */
    @NotNull
    public final Lazy sessionTracker;
    @NotNull
    public final Lazy viewModel;
    @NotNull
    public final Lazy renderer;
    @NotNull
    public final Lazy adController;

    public AdComponents( @NotNull AppModule appModule, @NotNull SignalSource dispatcher) {
        super();

        // Kotlin's default lazy mode is synchronized, so each component is created at most once,
        // even when it is first requested from several threads.
        this.loader = LazyKt.lazy(() -> {
            return provideLoader(appModule);
        });

        // Needs no dependencies, so a method reference is enough.
        this.tokenProvider = LazyKt.lazy(AdComponents::provideTokenProvider);

        this.viewTracker = LazyKt.lazy(() -> {
            return provideViewTracker(dispatcher);
        });

        this.cacheStore = LazyKt.lazy( () -> {
            return provideCacheStore(appModule);
        });

        this.requestBuilder = LazyKt.lazy(() -> {
            return provideRequestBuilder(appModule);
        });

        this.adFetcher = LazyKt.lazy(() -> {
            // Passing this lets the factory reach requestBuilder through the same container, so
            // the AdFetcher reuses the shared RequestBuilder instead of making its own.
            return provideAdFetcher(appModule, this);
        });

        this.sessionTracker = LazyKt.lazy(() -> {
            return provideSessionTracker(appModule);
        });

        this.viewModel = LazyKt.lazy(() -> {
            return provideViewModel(this, appModule);
        });

        this.renderer = LazyKt.lazy(() -> {
            return provideRenderer(this);
        });

        this.adController = LazyKt.lazy(() -> {
            return provideAdController(this);
        });
    }

    public static final ScreenSizeHolder provideLoader(AppModule appModule) {
        // The cast happens when the lazy is read, so a stored object of another type throws
        // ClassCastException here, not at construction.
        return new ScreenSizeHolder((DeviceInfo) appModule.eventLoggerLazy.getValue());
    }

    public static final TokenProvider provideTokenProvider() {
        return new TokenProvider();
    }

    public static final ViewTracker provideViewTracker( @NotNull SignalSource dispatcher) {
        return new ViewTracker(dispatcher);
    }

    public static final SiteDetails provideCacheStore(AppModule appModule) {
        // Reading networkInfo may create the SiteInfo behind it on first use.
        return new SiteDetails((AdSettings) appModule.networkInfo.getValue());
    }

    public static final RequestBuilder provideRequestBuilder(AppModule appModule) {
        return new RequestBuilder((NetworkClient) appModule.clientLazy.getValue(), (ScreenSettings) appModule.settingsLazy.getValue());
    }

    public static final AdFetcher provideAdFetcher(AppModule appModule, AdComponents components) {
        // Each getValue here may build that dependency on first use. A first call to adFetcher can
        // therefore trigger requestBuilder, clientLazy, settingsLazy and the others in argument
        // order.
        return new AdFetcher((DeviceInfo) appModule.eventLoggerLazy.getValue(),
                (RequestBuilder) components.requestBuilder.getValue(),
                (ScreenSettings) appModule.settingsLazy.getValue(),
                (UserAgentProvider) appModule.userAgentLazy.getValue(),
                (ScreenInfo) appModule.deviceLazy.getValue(),
                (AdIdProvider) appModule.permissionLazy.getValue());
    }

    public static final ConsentProvider provideSessionTracker(AppModule appModule) {
        return new ConsentProvider((ConsentStore) appModule.cacheLazy.getValue());
    }

    public static final AdSizeResolver provideViewModel(AdComponents components, AppModule appModule) {
        return new AdSizeResolver((ScreenSizeHolder) components.loader.getValue(), (DeviceInfo) appModule.eventLoggerLazy.getValue());
    }

    public static final RequestBuilders provideRenderer(AdComponents components) {
        // The order of the getValue calls sets the order in which not-yet-built components are
        // created.
        return new RequestBuilders((SiteDetails) components.cacheStore.getValue(),
                (AdFetcher) components.adFetcher.getValue(),
                (ConsentProvider) components.sessionTracker.getValue(),
                (TokenProvider) components.tokenProvider.getValue(),
                (ViewTracker) components.viewTracker.getValue());
    }

    public static final BidDependencies provideAdController(AdComponents components) {
        // sessionTracker was already read while building renderer, so this call returns that same
        // ConsentProvider.
        return new BidDependencies((AdSizeResolver) components.viewModel.getValue(), (RequestBuilders) components.renderer.getValue(), (ConsentProvider) components.sessionTracker.getValue());
    }
}
