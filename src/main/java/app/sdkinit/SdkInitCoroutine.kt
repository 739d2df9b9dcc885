/*
 * Runs SDK component initialization with the stored key inside a suspend call, then reports
 * success or the caught exception to the listener, switching to the main dispatcher for both
 * callbacks.
 */
package app.sdkinit

import android.util.Log
import aderror.MvLog
import com.evvirex.sdk.LogLevel
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.OnSdkInitializationListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Initializes the SDK component with the given key and reports the outcome to the listener
 * on the main dispatcher.
 */
class SdkInitCoroutine(
    private val sdkKey: String,
    private val listener: OnSdkInitializationListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = initialize()

    suspend fun initialize() {
        try {
            MVSDK.sdkComponent.initialize(sdkKey)
            MVSDK.initialized = true
            if (MvLog.level >= LogLevel.INFO) { Log.i("MVSDK", "Evvirex SDK is ready.") }
            // Whatever dispatcher the caller uses, the listener always runs on the main
            // dispatcher.
            withContext(MVSDK.mainDispatcher) {
                listener.sdkInitializationSuccessful()
            }
        } catch (e: Exception) {
            MvLog.error(e) { "Evvirex SDK failed to initialize" }
            MVSDK.initializing = false
            withContext(MVSDK.mainDispatcher) {
                listener.sdkInitializationFailed(e)
            }
        }
    }
}
