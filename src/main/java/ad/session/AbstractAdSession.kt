/*
 * Adds presentation and teardown state to an AdSession. tryPresent lets show run once per session.
 * close and destroy each finish measurement at most once, dismiss the subclass UI and cancel the
 * scope. close also reports a DismissEvent through onEvent, while destroy clears the container
 * listener and releases resources.
 */
package ad.session

import aderror.MvLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import model.ConsentState
import pending.ImpressionTracker
import rendering.AdSession
import rendering.AdSettings
import rendering.DismissEvent

/**
 * An abstract [AdSession] implementation with [AdResult] support.
 */
abstract class AbstractAdSession internal constructor(
    container: AdSettings, consent: ConsentState, scope: CoroutineScope, adUnitId: String, primaryId: String?,
    secondaryId: String?, tracker: ImpressionTracker?
) : AdSession(container, consent, scope, adUnitId, primaryId, secondaryId, tracker), AdResult {

    /** Identifies if the ad was presented. */
    var presented = false

    /** Identifies if the ad measurement was finished. */
    var finished = false

    /**
     * Dismisses the ad.
     */
    abstract fun dismiss()

    /**
     * Tries to present the ad and returns `true` if already presented or `false` otherwise.
     *
     * @param logType identifies the log type
     */
    fun tryPresent(logType: String): Boolean {
        // The first call sets presented and returns false so the caller goes on; each later call
        // logs and returns true.
        if (!presented) {
            presented = true
            return false
        }
        MvLog.warning { "$logType.present: ad already presented, ignoring" }
        return true
    }

    /** Closes the session. */
    fun close() {
        if (!finished) {
            finished = true
            measurement?.finish()
        }
        dismiss()
        // The DismissEvent goes out after the UI is dismissed but before the scope is cancelled.
        onEvent(DismissEvent)
        scope.cancel()
    }

    /** Destroys the session. */
    override fun destroy() {
        if (!finished) {
            finished = true
            measurement?.finish()
        }
        dismiss()
        scope.cancel()
        container.listener = null
        releaseResources()
    }
}
