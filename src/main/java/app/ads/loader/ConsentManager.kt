/*
 * Holds what the consent entry points need: the consent-management platform (null when none is
 * available), the scope the consent routines run in and the consent preferences. runConsentFlow
 * shows the platform's dialog when needed, suspending until the user answers, then records
 * completion and reports the result once.
 */
package app.ads.loader

import aderror.MvLog
import advertisingid.ConsentPreferences
import android.app.Activity
import cmp.CmpManager
import com.evvirex.sdk.MVSDK
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ConsentManager(
    val cmpManager: CmpManager?,
    val scope: CoroutineScope,
    val preferences: ConsentPreferences,
) {

    /**
     * Runs one consent flow on the main dispatcher and calls [onComplete] exactly once with
     * whether ads may be requested. With [always] false the dialog appears only when the platform
     * says consent is required. A failure reports false and leaves the completion flag untouched;
     * cancellation is passed on without a report.
     */
    internal suspend fun runConsentFlow(
        activity: Activity,
        always: Boolean,
        onComplete: (Boolean) -> Unit,
    ) {
        withContext(MVSDK.mainDispatcher) {
            val cmp = cmpManager
            if (cmp == null) {
                warnNotInitialized()
                onComplete(false)
                return@withContext
            }
            val canRequestAds = try {
                if (always || cmp.isConsentRequired()) {
                    present(cmp, activity)
                } else {
                    cmp.canRequestAds()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                MvLog.error(e) { "Consent flow failed" }
                onComplete(false)
                return@withContext
            }
            preferences.setConsentCompleted(true)
            onComplete(canRequestAds)
        }
    }

    /** Shows the dialog and resumes with the answer; an answer after cancellation is ignored. */
    private suspend fun present(cmp: CmpManager, activity: Activity): Boolean =
        suspendCancellableCoroutine { continuation ->
            cmp.showConsentDialog(activity) { accepted ->
                if (continuation.isActive) continuation.resume(accepted)
            }
        }

    companion object {
        fun warnNotInitialized() {
            MvLog.warning { "Consent manager is not initialized; consent cannot be handled." }
        }
    }
}
