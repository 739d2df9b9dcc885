/*
 * Keeps the device's advertising ID and tracking-limit flag in volatile fields that a background
 * loop refreshes. Any thread can read the latest values without blocking.
 */
package advertisingid

import aderror.MvLog
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

/**
 * Reads Android Advertising ID and Limit Ad Tracking via [AdvertisingIdClient].
 *
 * Starts an independent coroutine scope on the IO dispatcher that re-reads the values
 * every 60 seconds, each read limited to 3 seconds.
 *
 * Without Google Play Services the values keep their defaults.
 */
class AdIdProvider(private val context: Context) {

    /**
     * Written from the IO loop and read from other threads. It stays empty until the first
     * successful read.
     */
    @Volatile
    var advertisingId: String = ""
        private set

    @Volatile
    var limitAdTracking: Boolean = false
        private set

    init {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope.launch {
            while (true) {
                // Each pass waits the full minute after the read, so refreshes are about 60
                // seconds plus the read time apart.
                withTimeout(3_000) { fetchAdvertisingId() }
                delay(60_000)
            }
        }
    }

    private fun fetchInfo(): AdvertisingIdClient.Info =
        AdvertisingIdClient.getAdvertisingIdInfo(context)

    suspend fun fetchAdvertisingId() {
        val availability = GoogleApiAvailability.getInstance()
        // When Play Services is missing this returns early and the fields keep whatever they last
        // held.
        if (availability.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return
        }

        try {
            // runInterruptible moves the blocking Play Services call into a form that the
            // surrounding timeout can interrupt.
            val info = runInterruptible { fetchInfo() }
            // A null id is stored as an empty string, the same value as before any read.
            advertisingId = info.id ?: ""
            limitAdTracking = info.isLimitAdTrackingEnabled
        } catch (e: Exception) {
            MvLog.error(e) { "Failed to initialize Google advertising ID" }
        }
    }
}
