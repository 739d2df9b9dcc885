/*
 * Fires one impression beacon per ad: track checks the base URL, claims the one-shot flag, then
 * launches the send on the supplied scope with this tracker and the chosen bid source.
 */
package pending

import aderror.MvLog
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ImpressionTracker(
    val mitUrl: String,
    val adUnit: String,
    val payload: BeaconPayload,
    val sender: BeaconTransport,
    val scope: CoroutineScope,
) {
    val trackerId = "V2:" + UUID.randomUUID().toString()

    // Each tracker fires at most one beacon.
    val sent = AtomicBoolean(false)

    fun track(bidSource: BidSource) {
        // Checked before the flag, so a bad URL never uses up the tracker's single send.
        if (!UrlUtils.isHttpUrl(mitUrl)) {
            MvLog.error { invalidMitMessage(bidSource) }
            return
        }
        // Only the first call from any thread gets past here, whatever bidSource it passes; later
        // calls just log.
        if (!sent.compareAndSet(false, true)) {
            MvLog.debug { pixelUsedMessage(bidSource) }
            return
        }

        scope.launch {
            SendBeaconCoroutine.sendBeacon(this@ImpressionTracker, bidSource)
        }
    }

    companion object {

        private fun ImpressionTracker.invalidMitMessage(bidSource: BidSource) =
            "ImpressionTracker: INVALID mit_url ($mitUrl) \u2014 ${bidSource.tag} beacon NOT sent."

        private fun ImpressionTracker.pixelUsedMessage(bidSource: BidSource) =
            "ImpressionTracker: pixel already used, skipping ${bidSource.tag}"

    }
}
