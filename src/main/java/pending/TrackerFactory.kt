/*
 * Builds an ImpressionTracker for one ad request by turning config, targeting and device data into
 * a BeaconPayload: fixed bid info for each BidSource plus custom and extra query parameters. All
 * trackers from one factory share one IO coroutine scope.
 */
package pending

import config.AdConfig
import config.AdUnitPaths
import app.ads.data.AdRequestData
import device.DeviceInfo
import java.math.BigDecimal
import java.math.MathContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class TrackerFactory(
    private val config: AdConfig,
    private val deviceInfo: DeviceInfo,
    private val sender: BeaconTransport,
) {
    /**
     * SupervisorJob keeps one failed beacon coroutine from cancelling the others in this shared
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun createTracker(request: AdRequestData): ImpressionTracker? {
        // An empty or whitespace-only URL means no tracker, and isHttpUrl rejects other malformed
        // values later.
        if (config.mitUrl.isBlank()) return null

        val adUnit = config.adUnit.ifBlank { config.placementId }

        val winningPrice = request.winner?.bidPrice

        val bidInfos = mapOf(
            BidSource.PREBID to BidInfo(
                bidder = request.targeting["hb_bidder"] ?: "",
                bidPrice = winningPrice ?: 0.0,
                adId = request.targeting["hb_adid"] ?: "",
            ),
            BidSource.ADX to BidInfo(
                bidder = "google",
                bidPrice = (winningPrice ?: request.request.floorPrice ?: config.floorPrice) + 0.01,
                adId = "",
            ),
            BidSource.UNFILLED to BidInfo(
                bidder = "none",
                bidPrice = 0.0,
                adId = "",
            ),
        )

        // Every targeting value is cut to its first 4000 characters, and keys are kept unchanged.
        val customParams = request.targeting.mapValues { (_, v) ->
            v.take(4000)
        }

        val extraParams = mutableMapOf<String, String>()
        request.request.adUnitType
            .takeIf { it.isNotBlank() }
            ?.also { extraParams["slotName"] = it }

        extraParams["device"] = if (deviceInfo.isTablet) "tablet" else "mobile"

        val offeringId = config.experimentConfig.offeringId
        if (offeringId != 0) {
            extraParams["offeringId"] = offeringId.toString()
        }

        // Added only when there is a winner, and a price of 1.2345678 becomes 1.23457 at six
        // significant digits.
        winningPrice?.also { price ->
            extraParams["oCpm"] = with(BigDecimal(price)) {
                round(MathContext(6))
                    .stripTrailingZeros()
                    .toPlainString()
            }
        }

        // Last non-empty segment of the ad unit path.
        val parentAdunitName = AdUnitPaths.fromConfig(config)
            .split("/")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .lastOrNull() ?: "no_model_adunit"
        // A path of /123/app/banner/ yields banner, and a path with no non-empty segment yields
        // no_model_adunit.
        extraParams["parent_adunit_name"] = parentAdunitName

        // In the beacon URL, extra parameters override custom ones that have the same key, and
        // fixed keys such as cpm override both.
        val payload = BeaconPayload(
            bidInfos = bidInfos,
            customParams = customParams,
            extraParams = extraParams,
        )

        return ImpressionTracker(
            mitUrl = config.mitUrl,
            adUnit = adUnit,
            payload = payload,
            sender = sender,
            scope = scope,
        )
    }

}
