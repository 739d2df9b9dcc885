/*
 * Holds four services passed in and builds two objects from them on demand: an AdUnitFactory
 * wrapping a BidRequester made from all four services, and a ConsentChecker over an AdDataSource.
 * Both are Kotlin lazies, so each is created once on its first getValue and then reused.
 */
package container;

import app.adunit.AdUnitFactory;
import app.adunit.BidRequester;

import app.ads.loader.SignalSource;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

import config.AdConfig;

import consent.ConsentChecker;

import datasource.AdDataSource;

import http.HttpClient;

import bidding.BidDependencies;

public final class ViewComponents {

    @NotNull
    public final AdConfig config;
    @NotNull
    public final HttpClient networkTools;
    @NotNull
    public final BidDependencies adCache;
    @NotNull
    public final SignalSource dispatcher;
    @NotNull
    public final Lazy viewModelLazy;
    @NotNull
    public final Lazy sessionLazy;

    public ViewComponents( @NotNull AdConfig config,  @NotNull HttpClient networkTools,
             @NotNull BidDependencies adCache,  @NotNull SignalSource dispatcher) {
        super();
        this.config = config;
        this.networkTools = networkTools;
        this.adCache = adCache;
        this.dispatcher = dispatcher;

        // Captures this, so the BidRequester is built from whatever services the constructor
        // stored.
        this.viewModelLazy = LazyKt.lazy(() ->  {
            return createViewModel( this);
        });

        this.sessionLazy = LazyKt.lazy(() -> {
            return createSessionManager(this);
        });

    }

    public static final AdUnitFactory createViewModel(ViewComponents components) {
        // The single BidRequester is made when viewModelLazy is first read, and the AdUnitFactory
        // is its only holder here.
        return new AdUnitFactory(new BidRequester(components.config, components.networkTools, components.adCache, components.dispatcher));
    }

    public static final ConsentChecker createSessionManager(ViewComponents components) {
        // The same HttpClient goes in twice: once to the new AdDataSource and once directly to the
        // ConsentChecker.
        return new ConsentChecker((new AdDataSource(components.networkTools)), components.networkTools);
    }
}
