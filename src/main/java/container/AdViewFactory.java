/*
 * Creates per-view ad hosts from a fixed set of shared services. The constructor stores the
 * services, puts off building the AdAssets until assetsLazy is first read, and exposes
 * createAdViewHost through the adViewCreator lambda, so callers can hold just that interface. Each
 * call makes a new AdViewHost with its own fresh AdRequestState and AdRefHolder. The AdView itself
 * is reached only through WeakReferences.
 */
package container;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

import advertisingid.AdIdProvider;

import config.AdSettings;

import device.DeviceInfo;

import environment.NetworkInfo;

import network.NetworkClient;

import adview.AdView;

import adhost.AdViewCreator;
import adhost.AdViewHost;

import core.TimeSource;

import assets.AdAssets;
import assets.AdRequestState;
import assets.AdType;

import reference.AdRefHolder;

public final class AdViewFactory {

    @NotNull
    public final AdSettings settings;
    @NotNull
    public final AdIdProvider adIdProvider;
    @NotNull
    public final DeviceInfo deviceInfo;
    @NotNull
    public final NetworkInfo networkInfo;
    @NotNull
    public final NetworkClient networkClient;
    @NotNull
    public final TimeSource timeSource;
    /**
     * The AdAssets is built from settings and the AdIdProvider only when this lazy is first read,
     * and is then reused.
     */
    @NotNull
    public final Lazy assetsLazy;
    @NotNull
    public final AdViewCreator adViewCreator;

    public AdViewFactory( @NotNull AdSettings settings,  @NotNull AdIdProvider adIdProvider,  @NotNull DeviceInfo deviceInfo,  @NotNull NetworkInfo networkInfo,  @NotNull NetworkClient networkClient,  @NotNull TimeSource timeSource) {
        super();
        this.settings = settings;
        this.adIdProvider = adIdProvider;
        this.deviceInfo = deviceInfo;
        this.networkInfo = networkInfo;
        this.networkClient = networkClient;
        this.timeSource = timeSource;

        this.assetsLazy = LazyKt.lazy(() -> {
            return createAssets(this);
        });

        // Captures this, so every host made through the creator draws on this factory's services.
        this.adViewCreator = (adView, isInterstitial, scope) -> {
            return createAdViewHost(this, adView, isInterstitial, scope);
        };
    }

    public static final AdAssets createAssets( AdViewFactory factory) {
        return new AdAssets(factory.settings, factory.adIdProvider);
    }

    public static final AdViewHost createAdViewHost( AdViewFactory factory,  @NotNull AdView adView,
            boolean isInterstitial, @NotNull CoroutineScope scope) {
        // true gives INTERSTITIAL and false gives INLINE; no other AdType is chosen here.
        AdType adType = isInterstitial ? AdType.INTERSTITIAL : AdType.INLINE;
        AdRequestState state = new AdRequestState();
        // Two separate WeakReferences to the same view are made. One sits inside the AdRefHolder
        // alongside the new state, and the other is passed straight to the host.
        AdRefHolder adRef = new AdRefHolder((new WeakReference(adView)), state);
        // The host's Context is read from the view once, at creation.
        return new AdViewHost( adView.getContext(), factory.deviceInfo, factory.networkInfo, factory.networkClient, adType, new WeakReference(adView), adRef,factory.timeSource, scope);
    }
}
