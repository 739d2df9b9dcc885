/*
 * A FrameLayout that loads banner ads through the SDK component's banner loader and swaps each
 * result's container into itself. loadAd stores the params and resets the refresh counter;
 * loadAdInternal then checks the SDK, any in-flight load and the Activity before launching the
 * load on the IO dispatcher. The result is attached on the main dispatcher, which then schedules
 * the next refresh, so each success starts one delay-then-reload cycle. Refreshes reuse the stored
 * params with an incremented counter and skip cycles while paused or not visible. One
 * SupervisorJob scope owns both load and refresh jobs, and destroy cancels it for good.
 */
package com.evvirex.sdk.adunit.banner

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import aderror.AdLoadExceptionHandler
import aderror.MvLog
import session.SessionListener
import app.ads.banner.BannerAd
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.error.AdError
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [FrameLayout] that displays a EvviRex banner ad.
 *
 * Declare in XML:
 * ```xml
 * <com.evvirex.sdk.adunit.banner.BannerAdUnit
 *     android:id="@+id/banner"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content" />
 * ```
 *
 * Load an ad from Kotlin after [MVSDK] is initialized:
 * ```kotlin
 * bannerAdUnit.loadAd(BannerAdUnitParams(
 *     adUnit = "my-slug",
 *     width = 320,
 *     height = 50,
 * ))
 * ```
 *
 * Set a listener to get notified of ad events:
 * ```kotlin
 * bannerAdUnit.listener = object : BannerAdUnitListener {
 *     override fun onAdLoaded(width: Int, height: Int) { /* show the ad view */ }
 *     override fun onAdFailed(error: AdError) { /* handle failure */ }
 * }
 * ```
 *
 * Manage the ad lifecycle in your Activity/Fragment:
 * ```kotlin
 * override fun onPause() {
 *     super.onPause()
 *     bannerAdUnit.onPause()
 * }
 *
 * override fun onResume() {
 *     super.onResume()
 *     bannerAdUnit.onResume()
 * }
 *
 * override fun onDestroy() {
 *     super.onDestroy()
 *     bannerAdUnit.destroy()
 * }
 * ```
 *
 * Caution should be taken to avoid memory leaks. Be sure to clear any references to a banner
 * when it is no longer needed.
 *
 * Example:
 * ```
 * override fun onDestroy() {
 *     binding.bannerAdUnit = null
 *     super.onDestroy()
 * }
 * ```
 */
public class BannerAdUnit
    @JvmOverloads
    public constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr) {
        // region Properties

        private var session: BannerAd? = null
        // SupervisorJob keeps one failed child from cancelling the scope; after destroy cancels
        // it, launches here are cancelled at once, which is why loadAd then has no effect.
        private val scope = CoroutineScope(SupervisorJob())
        // While this job is active, loadAdInternal drops new load requests.
        private var loadJob: Job? = null
        // At most one pending refresh is kept; every schedule cancels the previous job first.
        private var refreshJob: Job? = null
        // Set by pauseAutoRefresh; blocks both scheduling and the refresh itself.
        private var paused: Boolean = false
        // Refreshes since the last explicit loadAd, passed to the loader with each request.
        private var refreshCount: Int = 0
        // Reused by every refresh; null before the first loadAd, and after destroy, so
        // performRefresh then does nothing.
        private var params: BannerAdUnitParams? = null
        // Weak so the view does not keep the Activity alive; a non-Activity context gives null
        // here, and every load then fails.
        private val activityRef: WeakReference<Activity> = WeakReference(context as? Activity)

        @VisibleForTesting
        internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

        @VisibleForTesting
        internal var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

        // Defaults to the real window and visibility checks; tests replace it to force either
        // outcome.
        @VisibleForTesting
        internal var visibilityChecker: () -> Boolean = { isVisibleForRefresh() }

        /**
         * Listener for ad load events. Must be set before calling [loadAd] to receive onLoad/onFail.
         */
        public var listener: BannerAdUnitListener? = null

        /**
         * Auto-refresh interval in seconds.
         *
         * Negative values are coerced to `0`, which disables auto-refresh.
         * Positive values are used as the refresh delay in seconds.
         * Default is `30`.
         */
        public var autoRefreshInterval: Int = 30
            set(value) {
                if (value < 0) {
                    MvLog.warning { "autoRefreshInterval set to negative value ($value), coercing to 0" }
                }
                // For example, -5 becomes 0, which scheduleAutoRefresh treats as disabled.
                field = if (value < 0) 0 else value
            }

        // endregion

        // region Ad Session Listener

        private val sessionListener =
            object : SessionListener {
                // Session events are forwarded to whatever listener is set at the time they fire.
                override fun onImpression() {
                    listener?.onImpressionRecorded()
                }

                override fun onAdClicked() {
                    listener?.onAdClicked()
                }

                override fun onAdClosed() {
                    listener?.onAdClosed()
                }

                // Reward events are not forwarded to the listener.
                override fun onReward() {}
            }

        // endregion

        // region Loading

        /**
         * Load a banner ad using the provided [params].
         *
         * Requires the [MVSDK] to be initialized. If called before initialization,
         * the load is silently skipped and the [listener] (if set) receives an [AdError].
         *
         * Results are reported via the [listener] callbacks ([BannerAdUnitListener.onAdLoaded]
         * or [BannerAdUnitListener.onAdFailed]) on the main thread.
         *
         * Calling this method while a previous load is in progress is a no-op.
         */
        public fun loadAd(params: BannerAdUnitParams) {
            // An explicit load restarts the count at 0; only performRefresh increments it.
            refreshCount = 0
            this.params = params
            loadAdInternal(params)
        }

        private fun loadAdInternal(params: BannerAdUnitParams) {
            // The listener is called synchronously on the caller's thread here, not on the main
            // dispatcher.
            if (!MVSDK.isInitialized) {
                MvLog.warning { "Tried to load banner ad when MVSDK is not initialized" }
                listener?.onAdFailed(AdError("SDK is not initialized"))
                return
            }

            // The params were already stored by loadAd, so even a dropped call changes what later
            // refreshes load.
            if (loadJob?.isActive == true) {
                MvLog.warning { "loadAd called while a load is already in progress — ignoring" }
                return
            }

            val activity =
                activityRef.get() ?: run {
                    MvLog.error { "BannerAdUnit requires an Activity context, not Application" }
                    listener?.onAdFailed(AdError("BannerAdUnit requires an Activity context"))
                    return
                }

            // Stops a pending refresh from firing mid-load; a new one is scheduled once this load
            // succeeds.
            refreshJob?.cancel()

            // Failures caught by the handler reach onAdFailed on the main dispatcher; a failed
            // load schedules no further refresh.
            loadJob = scope.launch(ioDispatcher + AdLoadExceptionHandler { error: AdError ->
                scope.launch(mainDispatcher) { listener?.onAdFailed(error) }
            }) {
                executeLoad(params, activity)
            }
        }

        private suspend fun executeLoad(params: BannerAdUnitParams, activity: Activity) {
            val newSession = MVSDK.sdkComponent.bannerAdLoader.value.loadBanner(params, activity, refreshCount)
            // Attached before the session is shown so its events route through sessionListener.
            newSession.setSessionListener(sessionListener)
            // View changes and refresh scheduling must happen on the main thread.
            try {
                withContext(mainDispatcher) {
                    replaceSession(newSession)
                    listener?.onAdLoaded(newSession.width, newSession.height)
                    scheduleAutoRefresh()
                }
            } catch (e: CancellationException) {
                // destroy came while switching to main, so the session may not be stored: release it.
                withContext(NonCancellable + mainDispatcher) { newSession.destroy() }
                throw e
            }
        }

        private fun replaceSession(newSession: BannerAd) {
            // The old container is removed and its session destroyed before the new one is added,
            // so at most one ad view is present.
            session?.let {
                removeView(it.container)
                it.destroy()
            }
            session = newSession
            addView(newSession.container)
        }

        // endregion

        // region Auto-Refresh

        private fun scheduleAutoRefresh() {
            // With the default 30, the delay below is 30 * 1000 = 30000 ms.
            if (autoRefreshInterval == 0 || paused) return
            refreshJob?.cancel()
            // Runs on the main dispatcher so performRefresh can read view state.
            refreshJob = scope.launch(mainDispatcher) {
                delay(autoRefreshInterval * 1000L)
                performRefresh()
            }
        }

        private fun performRefresh() {
            if (paused) return
            // While the banner is not visible, skip this cycle and wait for the next one
            if (!visibilityChecker()) {
                // A hidden banner waits a full new interval; with 30 s, not visible at 30 s means
                // the next check is at 60 s.
                scheduleAutoRefresh()
                return
            }
            params?.let {
                // Incremented before loading, so the count also rises when loadAdInternal then
                // rejects the request.
                refreshCount++
                loadAdInternal(it)
            }
        }

        private fun isVisibleForRefresh(): Boolean {
            // Requires the view and its ancestors to be visible and the window focused;
            // getGlobalVisibleRect is false when the view is fully clipped off screen.
            if (isShown && hasWindowFocus()) {
                return getGlobalVisibleRect(Rect())
            }
            return false
        }

        // endregion

        // region Public Lifecycle

        /** Pause ad impressions and auto-refresh. Call from your Activity/Fragment's [android.app.Activity.onPause]. */
        public fun onPause() {
            // Refresh is stopped before the session is paused, so no reload starts in between.
            pauseAutoRefresh()
            session?.pause()
        }

        /** Resume ad impressions and auto-refresh. Call from your Activity/Fragment's [android.app.Activity.onResume]. */
        public fun onResume() {
            session?.onResume()
            // The session resumes first; scheduling then restarts a full interval rather than the
            // time left before the pause.
            resumeAutoRefresh()
        }

        /** Pause auto-refresh until [resumeAutoRefresh] is called. */
        public fun pauseAutoRefresh() {
            paused = true
            refreshJob?.cancel()
        }

        /** Resume auto-refresh after it was paused. */
        public fun resumeAutoRefresh() {
            paused = false
            // A refresh scheduled here reloads the stored params even when the last load failed
            // and no session exists.
            scheduleAutoRefresh()
        }

        /**
         * Cancel all coroutines and release ad resources.
         *
         * Call this when the ad unit is no longer needed — typically in your Activity/Fragment's
         * `onDestroy`. Once destroyed, calling [loadAd] again will have no effect.
         */
        public fun destroy() {
            // Cancels any running load and pending refresh; the scope cannot be restarted
            // afterwards.
            scope.cancel()
            params = null
            loadJob = null
            refreshJob = null
            session?.destroy()
            session = null
        }

        // endregion

        // region Window Attachment

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            // Cancel auto-refresh when the view leaves the window
            refreshJob?.cancel()
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Only resume auto-refresh if a session exists — initial loads are started
            // explicitly via loadAd().
            if (session != null) {
                scheduleAutoRefresh()
            }
        }

        @VisibleForTesting
        internal fun simulateDetach() {
            // Lets tests run the detach and attach paths without a real window.
            onDetachedFromWindow()
        }

        @VisibleForTesting
        internal fun simulateAttach() {
            onAttachedToWindow()
        }

        // endregion

        public companion object
    }
