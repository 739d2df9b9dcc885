/*
 * Drives one fullscreen ad through loading, showing, pausing and teardown, and hands the
 * format-specific work to the injected lambdas. loadAd runs loadSession on the IO dispatcher, then
 * stores the result and calls onAdLoaded on the main dispatcher. Load exceptions reach onAdFailed
 * on main through AdLoadExceptionHandler. isReady, present, onPause and onResume all act on the
 * stored session, so they do nothing until a load finishes. destroy cancels the shared scope,
 * which also stops any load still in flight.
 */
package com.evvirex.sdk.adunit.fullscreen

import aderror.AdLoadExceptionHandler
import aderror.MvLog
import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.error.AdError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ad.session.AdResult
import session.SessionListener

/**
 * Shared lifecycle state machine for fullscreen ad units (interstitial, rewarded).
 *
 * Owns the load / isReady / present / pause / resume / destroy contract.
 * Parameterized by:
 *  - [adFormatName] — used in warning messages
 *  - [loadSession] — loads the format-specific ad session (strongly typed)
 *  - [onAdLoaded] / [onAdFailed] — adapter state hooks
 *  - [createSessionListener] — creates the listener for the loaded session
 */
internal class FullscreenAdUnitCore<P : AdUnitParams>(
    private val adFormatName: String,
    private val loadSession: suspend (P, Activity) -> AdResult,
    private val onAdLoaded: () -> Unit,
    private val onAdFailed: (AdError) -> Unit,
    private val createSessionListener: () -> SessionListener,
) {
    /**
     * SupervisorJob keeps one failed load from cancelling the whole scope, so a later loadAd can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private var session: AdResult? = null
    private var loadJob: Job? = null

    // Overridable in tests via FullscreenAdUnitCore's internal visibility
    @VisibleForTesting internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    @VisibleForTesting internal var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Becomes true once a load stores its result, and only destroy clears it again.
     */
    val isReady: Boolean get() = session != null

    fun loadAd(activity: Activity, params: P) {
        if (!MVSDK.isInitialized) {
            MvLog.warning { "Tried to load ${adFormatName} ad when MVSDK is not initialized" }
            onAdFailed(AdError("SDK is not initialized"))
            return
        }
        // Only one load runs at a time: a second call during a load is dropped, not queued, and a
        // call after it finishes replaces the stored session.
        if (loadJob?.isActive == true) {
            MvLog.warning { "loadAd called while a load is already in progress — ignoring" }
            return
        }
        // Failures are reported from the main dispatcher, the same place onAdLoaded runs.
        val handler = AdLoadExceptionHandler { e ->
            scope.launch(mainDispatcher) { onAdFailed(e) }
        }
        loadJob = scope.launch(ioDispatcher + handler) {
            val result = loadSession(params, activity)
            // The session is stored and the callback fired together on main, so the adapter sees
            // isReady true inside onAdLoaded.
            try {
                withContext(mainDispatcher) {
                    result.setListener(createSessionListener())
                    // A reload replaces the stored session, so the old one is released first.
                    session?.destroy()
                    session = result
                    onAdLoaded()
                }
            } catch (e: CancellationException) {
                // destroy came while switching to main, so the result may not be stored: release it.
                withContext(NonCancellable + mainDispatcher) { result.destroy() }
                throw e
            }
        }
    }

    fun present(activity: Activity) {
        if (!isReady) {
            MvLog.warning { "present called but ${adFormatName} ad is not ready" }
            return
        }
        session?.show(activity)
    }

    fun onPause() { session?.pause() }
    fun onResume() { session?.onResume() }

    fun destroy() {
        // The scope is cancelled first, so a running load cannot store a session after it has been
        // cleared.
        scope.cancel()
        loadJob = null
        session?.destroy()
        session = null
    }
}
