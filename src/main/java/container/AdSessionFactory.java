/*
 * Builds ad sessions and views for an Activity by wiring factory lambdas that call one another. A
 * SettingsProvider (settingsProviderLazy) receives loaderFactory, tracker and rewardedFactory.
 * rewardedFactory makes a RewardedAd: it first asks loaderFactory for an InterstitialAd, then picks
 * a full-screen or inline rewarded mode. loaderFactory builds its AdView through adFactory. Every AdView receives
 * the outside AdViewCreator and adHostFactory, and adHostFactory makes an AdHost that can in
 * turn build further inline AdViews through adFactory. All lambdas capture this and only run after
 * construction, so the fields assigned later in the constructor are set by then.
 */
package container;

import android.app.Activity;
import android.content.Context;

import presenter.SettingsProvider;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import org.jetbrains.annotations.NotNull;

import lifecycle.ActivityLifecycle;
import lifecycle.ActivityTracker;

import device.DeviceInfo;

import environment.NetworkInfo;

import interstitial.InterstitialAd;
import interstitial.InterstitialLoaderFactory;

import rewarded.RewardedAd;
import rewarded.RewardedFullscreen;
import rewarded.RewardedInline;
import rewarded.RewardedLoaderFactory;
import rewarded.RewardedMode;

import request.AdRequest;
import request.InterstitialRequest;
import request.RequestParams;

import adview.AdView;
import adview.AdViewBuilder;

import adhost.AdHost;
import adhost.AdHostFactory;
import adhost.AdViewCreator;

import core.TimeSource;

import assets.AdAssets;

public final class AdSessionFactory {

    /**
     * The outside AdViewCreator, handed unchanged to every AdView this class builds.
     */
    @NotNull
    public final AdViewCreator adViewCreator;
    @NotNull
    public final Lazy settingsProviderLazy;
    @NotNull
    public final InterstitialLoaderFactory loaderFactory;
    @NotNull
    public final AdTracker tracker;
    @NotNull
    public final RewardedLoaderFactory rewardedFactory;
    @NotNull
    public final AdViewBuilder adFactory;
    @NotNull
    public final AdHostFactory adHostFactory;

    /**
     * siteId, zoneId, deviceInfo and the AdAssets are captured only by adFactory's lambda.
     * lifecycle goes into the tracker and into every AdHost.
     */
    public AdSessionFactory( @NotNull DeviceInfo deviceInfo,  @NotNull AdViewCreator adViewCreator,  @NotNull NetworkInfo networkInfo,
            @NotNull TimeSource timeSource,  @NotNull AdAssets adAssets,
             @NotNull ActivityLifecycle lifecycle,  @NotNull String siteId,
             @NotNull String zoneId) {
        super();
        this.adViewCreator = adViewCreator;

        // Built on first read, from the three fields assigned in this constructor.
        this.settingsProviderLazy = LazyKt.lazy( () -> {
            return createSettingsProvider(this);
        });


        this.loaderFactory = (activity, isInterstitial, request, scope) ->  {
            return createInterstitial(this, activity, isInterstitial, request, scope);
        };

        // Shared by every rewarded session; createRewardedAd reads its timeSource and lifecycle.
        this.tracker = new AdTracker(timeSource, lifecycle);

        this.rewardedFactory = (activity, request, isInterstitial, scope) -> {
            return createRewardedAd(this, activity, request, isInterstitial, scope);
        };

        this.adFactory = (activity, isInterstitial, width, height, scope) ->  {
            return createAdView(deviceInfo, adAssets, siteId, zoneId,this, activity, isInterstitial, width, height, scope);
        };

        this.adHostFactory = (adView, host, isInterstitial, scope) -> {
            return createAdHost(lifecycle, networkInfo, deviceInfo, timeSource, this, adView, host, isInterstitial, scope);
        };
    }

    public static final SettingsProvider createSettingsProvider( AdSessionFactory factory) {

        return new SettingsProvider(factory.loaderFactory, factory.tracker, factory.rewardedFactory);
    }

    public static final InterstitialAd createInterstitial(AdSessionFactory factory,  Activity activity,  boolean isInterstitial,
            @NotNull InterstitialRequest request,  CoroutineScope scope) {
        // The AdView's size comes from the interstitial request's width and height.
        AdView adView = factory.adFactory.build(activity, isInterstitial, request.width, request.height, scope);
        return new InterstitialAd(activity, isInterstitial, adView, request);
    }

    public static final RewardedAd createRewardedAd( AdSessionFactory factory,  Activity activity,
            @NotNull AdRequest request, boolean isInterstitial,  CoroutineScope scope) {

        // The InterstitialAd is made first from the request's nested interstitialRequest, using
        // the same activity, mode flag and scope.
        InterstitialAd interstitial = factory.loaderFactory.create(activity, isInterstitial, request.interstitialRequest, scope);
        AdTracker tracker = factory.tracker;
        RequestParams params = request.params;
        RewardedMode mode;
        // When isInterstitial is true the session uses RewardedFullscreen; when it is false it
        // uses RewardedInline. Both get the same activity, time source, lifecycle, params and
        // scope.
        if (isInterstitial) {
            mode = new RewardedFullscreen(activity, tracker.timeSource, tracker.lifecycle, params, scope, false, true);
        } else {
            mode = new RewardedInline(activity, tracker.timeSource, tracker.lifecycle, params, scope);
        }
        return new RewardedAd(activity, request, mode, interstitial);
    }

    public static final AdView createAdView( DeviceInfo deviceInfo,  AdAssets adAssets,
            String siteId,  String zoneId,  AdSessionFactory factory,
            @NotNull Activity activity, boolean isInterstitial, int width, int height,
             CoroutineScope scope) {
        // factory.adHostFactory is passed in, so this view can later make its own AdHost through
        // createAdHost.
        return new AdView(activity, deviceInfo, width, height, adAssets, siteId, zoneId, factory.adViewCreator, factory.adHostFactory, isInterstitial, scope);
    }

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings or the caller's job,
     * while cancelling the caller's job still cancels this one. If the caller's context has no
     * Job, the lookup gives null and the supervisor has no parent. The view is built as
     * non-interstitial with width and height 0.
     */
    public static final AdView createInlineAd( AdSessionFactory factory,  Activity activity,  CoroutineScope scope) {
        // Built on a child scope with a supervisor job parented to the caller's job.
        AdView adView= factory.adFactory.build(activity, false,  0,0, CoroutineScopeKt.CoroutineScope(scope.getCoroutineContext().plus(SupervisorKt.SupervisorJob((Job)scope.getCoroutineContext().get(Job.Key)))));
        // Views made for a host are marked two-part before being returned.
        adView.setTwoPart(true);
        return adView;
    }

    public static final AdHost createAdHost( ActivityTracker lifecycle,  NetworkInfo networkInfo,
             DeviceInfo deviceInfo,  TimeSource timeSource, 
            AdSessionFactory factory, @NotNull WeakReference adView,
            @NotNull WeakReference host, boolean isInterstitial, CoroutineScope scope) {

            // The view may already have been collected, so its context is read only through the
            // weak reference.
            AdView view = (AdView) adView.get();
            Context context = view != null ? view.getContext() : null;
            Activity activity = context instanceof Activity ? (Activity) context : null;
            // No AdHost is made, and null is returned, when the view is gone or its context is not
            // an Activity, for example an application context.
            if (activity == null) {
                return null;
            } else {
                // The lambda captures the Activity found here, so every inline view the host
                // builds later belongs to that Activity.
                return new AdHost(adView, host, lifecycle, isInterstitial, networkInfo, deviceInfo, timeSource, (parent) -> {
                    return createInlineAd(factory, activity, parent);
                }, scope);
            }

    }
}
