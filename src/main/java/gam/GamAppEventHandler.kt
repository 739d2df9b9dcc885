/*
 * Settles one shared continuation from whichever path arrives first: the mvAdLoaded app event, a
 * GAM load failure, or the timeout that a GAM load starts when an SDK loader is present. Every
 * path checks continuation.isActive before acting, so later arrivals do nothing. The app event and
 * failure paths also cancel the timeout scope, so its countdown cannot resume afterwards.
 */
package gam

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AppEventListener
import aderror.MvLog
import errors.ErrorDetail
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Races GAM's creative against the SDK's own creative, which is signalled by the "mvAdLoaded" app event.
 * Whichever path settles first (the app event, a load failure, or the timeout) resumes
 * [continuation] once.
 */
 class GamAppEventHandler(
    val timeoutMillis: Long,
    val dispatcher: CoroutineDispatcher,
    val continuation: CancellableContinuation<Any?>,
) {
    /**
     * Set only by handleLoaded when it starts a timeout; while it is null, the cancel calls are
     * skipped.
     */
    var scope: CoroutineScope? = null

    fun appEventListener(onSettled: () -> Unit) = AppEventListener { name, data ->
        MvLog.debug { logAppEvent(name) }
        // Other event names, and events after the continuation was resumed or cancelled, are
        // dropped.
        if (name != "mvAdLoaded" || !continuation.isActive) return@AppEventListener

        // Stop the pending timeout countdown.
        scope?.cancel()

        onSettled()
        MvLog.debug { logMvAdLoaded() }

        continuation.resume(
            Outcome.WithPayload(
            if (data.isBlank()) AdIdentifiers(null, null)
            else runCatching {
                JSONObject(data).run {
                    AdIdentifiers(
                        gamImpUrl = optString("gam_imp_url").takeIf { it.isNotEmpty() && it != "null" },
                        gamClickUrl = optString("gam_click_url").takeIf { it.isNotEmpty() && it != "null" },
                    )
                }
            }.getOrElse { AdIdentifiers(null, null) }
        ))
    }

    /**
     * Handles a GAM creative load. When an SDK loader is present, waits up to [timeoutMillis] for the
     * "mvAdLoaded" app event before letting GAM win.
     */
    fun handleLoaded(winner: Any, hasSdkLoader: Boolean, onSettled: () -> Unit) {
        if (!continuation.isActive) return
        MvLog.debug { logAdLoaded() }
        if (hasSdkLoader) {
            // A fresh Job gives the timeout its own scope, separate from the caller's, so it can
            // be cancelled through scope alone.
            val newScope = CoroutineScope(dispatcher + Job())
            newScope.launch {
                GamAppEventTimeout(this@GamAppEventHandler, onSettled, winner).run()
            }
            scope = newScope
        } else {
            // Without an SDK loader no app event is awaited, so GAM wins at once and onSettled is
            // not called.
            continuation.resume(Outcome.Success(winner))
        }
    }

    fun handleFailure(error: LoadAdError, onSettled: () -> Unit) {
        if (!continuation.isActive) return
        scope?.cancel()
        onSettled()
        MvLog.debug { logAdFailedToLoad(error) }
        continuation.resume(Outcome.Failure(ErrorDetail(error.message)))
    }

    private fun logAppEvent(name: String) = "Received app event: $name"
    private fun logMvAdLoaded() = "GAM AppEvent mvAdLoaded: MVSDK wins"
    private fun logAdLoaded() = "GAM onAdLoaded"
    private fun logAdFailedToLoad(e: LoadAdError) = "GAM onAdFailedToLoad ${e.message}"
}
