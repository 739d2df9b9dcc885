/*
 * Builds the impression beacon URL for a tracker and the chosen bid source, using the sk URL
 * derived from the tracker's mit URL and ad unit (empty when it cannot be derived), and hands it
 * to the tracker's transport.
 */
package pending

import aderror.MvLog

object SendBeaconCoroutine {

    suspend fun sendBeacon(tracker: ImpressionTracker, bidSource: BidSource) {
        val url = UrlUtils.buildBeaconUrl(
            tracker.mitUrl,
            bidSource,
            tracker.trackerId,
            UrlUtils.buildSkUrl(tracker.mitUrl, tracker.adUnit) ?: "",
            tracker.payload,
        )
        MvLog.debug { "ImpressionTracker: sending ${bidSource.tag} beacon $url" }
        tracker.sender.send(url)
    }
}
