/*
 * Runs when a GAM request's suspension is cancelled: stops the handler's pending timeout, if one
 * was started, and clears the shared ad reference.
 */
package gam

import kotlinx.coroutines.cancel

class CancelHandler(
    private val handler: GamAppEventHandler,
    private val clear: () -> Unit,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        handler.scope?.cancel()
        clear()
    }
}
