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
    public final HttpClient httpClient;
    @NotNull
    public final BidDependencies bidDependencies;
    @NotNull
    public final SignalSource signalSource;
    @NotNull
    public final Lazy adUnitFactoryLazy;
    @NotNull
    public final Lazy consentCheckerLazy;

    public ViewComponents( @NotNull AdConfig config,  @NotNull HttpClient httpClient,
             @NotNull BidDependencies bidDependencies,  @NotNull SignalSource signalSource) {
        super();
        this.config = config;
        this.httpClient = httpClient;
        this.bidDependencies = bidDependencies;
        this.signalSource = signalSource;

        // Captures this, so the BidRequester is built from whatever services the constructor
        // stored.
        this.adUnitFactoryLazy = LazyKt.lazy(() ->  {
            return createAdUnitFactory( this);
        });

        this.consentCheckerLazy = LazyKt.lazy(() -> {
            return createConsentChecker(this);
        });

    }

    public static final AdUnitFactory createAdUnitFactory(ViewComponents components) {
        // The single BidRequester is made when adUnitFactoryLazy is first read, and the
        // AdUnitFactory is its only holder here.
        return new AdUnitFactory(new BidRequester(components.config, components.httpClient, components.bidDependencies, components.signalSource));
    }

    public static final ConsentChecker createConsentChecker(ViewComponents components) {
        // The same HttpClient goes in twice: once to the new AdDataSource and once directly to the
        // ConsentChecker.
        return new ConsentChecker((new AdDataSource(components.httpClient)), components.httpClient);
    }
}
