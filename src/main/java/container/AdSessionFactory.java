/*
 * Builds ad sessions and views for an Activity by wiring factory lambdas that call one another. A
 * SettingsProvider (scopeLazy) receives loaderFactory, tracker and eventSink. eventSink makes a
 * RewardedAd: it first asks loaderFactory for an InterstitialAd, then picks a full-screen or
 * inline rewarded mode. loaderFactory builds its AdView through adFactory. Every AdView receives
 * the outside AdViewCreator and sessionFactory, and sessionFactory makes an AdHost that can in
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
    public final AdViewCreator cache;
    @NotNull
    public final Lazy scopeLazy;
    @NotNull
    public final InterstitialLoaderFactory loaderFactory;
    @NotNull
    public final AdTracker tracker;
    @NotNull
    public final RewardedLoaderFactory eventSink;
    @NotNull
    public final AdViewBuilder adFactory;
    @NotNull
    public final AdHostFactory sessionFactory;

    /**
     * siteId, zoneId, deviceInfo and the AdAssets are captured only by adFactory's lambda.
     * throttle goes into the tracker and into every AdHost.
     */
    public AdSessionFactory( @NotNull DeviceInfo deviceInfo,  @NotNull AdViewCreator cache,  @NotNull NetworkInfo eventLogger,
            @NotNull TimeSource timeSource,  @NotNull AdAssets networkClient,
             @NotNull ActivityLifecycle throttle,  @NotNull String siteId,
             @NotNull String zoneId) {
        super();
        this.cache = cache;

        // Built on first read, from the three fields assigned in this constructor.
        this.scopeLazy = LazyKt.lazy( () -> {
            return createRenderer(this);
        });


        this.loaderFactory = (activity, isInterstitial, request, scope) ->  {
            return createInterstitial(this, activity, isInterstitial, request, scope);
        };

        // Shared by every rewarded session; createSession reads its timeSource and lifecycle.
        this.tracker = new AdTracker(timeSource, throttle);

        this.eventSink = (activity, request, isInterstitial, scope) -> {
            return createSession(this, activity, request, isInterstitial, scope);
        };

        this.adFactory = (activity, isInterstitial, width, height, scope) ->  {
            return createAdFetcher(deviceInfo, networkClient, siteId, zoneId,this, activity, isInterstitial, width, height, scope);
        };

        this.sessionFactory = (adView, host, isInterstitial, scope) -> {
            return createAdHost(throttle, eventLogger, deviceInfo, timeSource, this, adView, host, isInterstitial, scope);
        };
    }

    public static final SettingsProvider createRenderer( AdSessionFactory factory) {

        return new SettingsProvider(factory.loaderFactory, factory.tracker, factory.eventSink);
    }

    public static final InterstitialAd createInterstitial(AdSessionFactory factory,  Activity activity,  boolean isInterstitial,
            @NotNull InterstitialRequest request,  CoroutineScope scope) {
        // The AdView's size comes from the interstitial request's width and height.
        AdView adView = factory.adFactory.build(activity, isInterstitial, request.width, request.height, scope);
        return new InterstitialAd(activity, isInterstitial, adView, request);
    }

    public static final RewardedAd createSession( AdSessionFactory factory,  Activity activity,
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

    public static final AdView createAdFetcher( DeviceInfo deviceInfo,  AdAssets networkClient,
            String siteId,  String zoneId,  AdSessionFactory factory,
            @NotNull Activity activity, boolean isInterstitial, int width, int height,
             CoroutineScope scope) {
        // factory.sessionFactory is passed in, so this view can later make its own AdHost through
        // createAdHost.
        return new AdView(activity, deviceInfo, width, height, networkClient, siteId, zoneId, factory.cache, factory.sessionFactory, isInterstitial, scope);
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

    public static final AdHost createAdHost( ActivityTracker throttle,  NetworkInfo eventLogger,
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
                return new AdHost(adView, host, throttle, isInterstitial, eventLogger, deviceInfo, timeSource, (parent) -> {
                    return createInlineAd(factory, activity,  (CoroutineScope) parent);
                }, scope);
            }

    }
}
