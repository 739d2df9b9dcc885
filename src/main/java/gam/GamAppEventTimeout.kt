/*
 * Waits the handler's timeout, then, only if the handler's continuation is still active, runs
 * onTimeout and resumes it with a success carrying the given result.
 */
package gam

import aderror.MvLog
import kotlin.coroutines.resume
import kotlinx.coroutines.delay

 class GamAppEventTimeout(
    private val handler: GamAppEventHandler,
    private val onTimeout: () -> Unit,
    private val result: Any?,
) {
    suspend fun run() {
        delay(handler.timeoutMillis)
        if (!handler.continuation.isActive) return
        onTimeout()
        MvLog.debug { logTimeout() }
        handler.continuation.resume(Outcome.Success(result))
    }

    private fun logTimeout() = "GAM AppEvent timeout: GAM wins"
}
