/*
 * Dependency container for the bidding objects. Each component is a Kotlin lazy that is built on
 * its first getValue and reused after that. Its factory methods pull shared services from
 * AppModule's lazies and from this container's own lazies. Reading bidDependencies therefore
 * builds the whole graph: an AdSizeResolver (from the ScreenSizeHolder and DeviceInfo), a
 * RequestBuilders (from SiteDetails, AdFetcher, ConsentProvider, TokenProvider and ViewTracker),
 * and the ConsentProvider.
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
     * provideAdSizeResolver reads it, so the resolver and anything else using this lazy share one
     * instance.
     */
    @NotNull
    public final Lazy screenSizeHolder;
    @NotNull
    public final Lazy tokenProvider;
    @NotNull
    public final Lazy viewTracker;
    /**
     * Holds a SiteDetails made from AppModule's siteInfo lazy.
     */
    @NotNull
    public final Lazy siteDetails;
    @NotNull
    public final Lazy requestBuilder;
    @NotNull
    public final Lazy adFetcher;
    /**
     * requestBuilders and bidDependencies both read this lazy, so they receive the same
     * ConsentProvider.
     */
    @NotNull
    public final Lazy consentProvider;
    @NotNull
    public final Lazy adSizeResolver;
    @NotNull
    public final Lazy requestBuilders;
    @NotNull
    public final Lazy bidDependencies;

    public AdComponents( @NotNull AppModule appModule, @NotNull SignalSource signalSource) {
        super();

        // Kotlin's default lazy mode is synchronized, so each component is created at most once,
        // even when it is first requested from several threads.
        this.screenSizeHolder = LazyKt.lazy(() -> {
            return provideScreenSizeHolder(appModule);
        });

        // Needs no dependencies, so a method reference is enough.
        this.tokenProvider = LazyKt.lazy(AdComponents::provideTokenProvider);

        this.viewTracker = LazyKt.lazy(() -> {
            return provideViewTracker(signalSource);
        });

        this.siteDetails = LazyKt.lazy( () -> {
            return provideSiteDetails(appModule);
        });

        this.requestBuilder = LazyKt.lazy(() -> {
            return provideRequestBuilder(appModule);
        });

        this.adFetcher = LazyKt.lazy(() -> {
            // Passing this lets the factory reach requestBuilder through the same container, so
            // the AdFetcher reuses the shared RequestBuilder instead of making its own.
            return provideAdFetcher(appModule, this);
        });

        this.consentProvider = LazyKt.lazy(() -> {
            return provideConsentProvider(appModule);
        });

        this.adSizeResolver = LazyKt.lazy(() -> {
            return provideAdSizeResolver(this, appModule);
        });

        this.requestBuilders = LazyKt.lazy(() -> {
            return provideRequestBuilders(this);
        });

        this.bidDependencies = LazyKt.lazy(() -> {
            return provideBidDependencies(this);
        });
    }

    public static final ScreenSizeHolder provideScreenSizeHolder(AppModule appModule) {
        // The cast happens when the lazy is read, so a stored object of another type throws
        // ClassCastException here, not at construction.
        return new ScreenSizeHolder((DeviceInfo) appModule.deviceProfileLazy.getValue());
    }

    public static final TokenProvider provideTokenProvider() {
        return new TokenProvider();
    }

    public static final ViewTracker provideViewTracker( @NotNull SignalSource signalSource) {
        return new ViewTracker(signalSource);
    }

    public static final SiteDetails provideSiteDetails(AppModule appModule) {
        // Reading siteInfo may create the SiteInfo behind it on first use.
        return new SiteDetails((AdSettings) appModule.siteInfo.getValue());
    }

    public static final RequestBuilder provideRequestBuilder(AppModule appModule) {
        return new RequestBuilder((NetworkClient) appModule.clientLazy.getValue(), (ScreenSettings) appModule.settingsLazy.getValue());
    }

    public static final AdFetcher provideAdFetcher(AppModule appModule, AdComponents components) {
        // Each getValue here may build that dependency on first use. A first call to adFetcher can
        // therefore trigger requestBuilder, clientLazy, settingsLazy and the others in argument
        // order.
        return new AdFetcher((DeviceInfo) appModule.deviceProfileLazy.getValue(),
                (RequestBuilder) components.requestBuilder.getValue(),
                (ScreenSettings) appModule.settingsLazy.getValue(),
                (UserAgentProvider) appModule.userAgentLazy.getValue(),
                (ScreenInfo) appModule.deviceLazy.getValue(),
                (AdIdProvider) appModule.adIdProviderLazy.getValue());
    }

    public static final ConsentProvider provideConsentProvider(AppModule appModule) {
        return new ConsentProvider((ConsentStore) appModule.consentPreferencesLazy.getValue());
    }

    public static final AdSizeResolver provideAdSizeResolver(AdComponents components, AppModule appModule) {
        return new AdSizeResolver((ScreenSizeHolder) components.screenSizeHolder.getValue(), (DeviceInfo) appModule.deviceProfileLazy.getValue());
    }

    public static final RequestBuilders provideRequestBuilders(AdComponents components) {
        // The order of the getValue calls sets the order in which not-yet-built components are
        // created.
        return new RequestBuilders((SiteDetails) components.siteDetails.getValue(),
                (AdFetcher) components.adFetcher.getValue(),
                (ConsentProvider) components.consentProvider.getValue(),
                (TokenProvider) components.tokenProvider.getValue(),
                (ViewTracker) components.viewTracker.getValue());
    }

    public static final BidDependencies provideBidDependencies(AdComponents components) {
        // consentProvider was already read while building requestBuilders, so this call returns that
        // same ConsentProvider.
        return new BidDependencies((AdSizeResolver) components.adSizeResolver.getValue(), (RequestBuilders) components.requestBuilders.getValue(), (ConsentProvider) components.consentProvider.getValue());
    }
}
