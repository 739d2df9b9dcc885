/*
 * The result of one GAM request: GAM's own ad won (Success, carrying the loaded ad), the SDK's
 * creative won (WithPayload, carrying the identifiers its app event sent), or the load failed.
 */
package gam

sealed class Outcome {
    data class Success(val ad: Any?) : Outcome()
    data class WithPayload(val payload: AdIdentifiers) : Outcome()
    data class Failure(val cause: Throwable) : Outcome()
}
