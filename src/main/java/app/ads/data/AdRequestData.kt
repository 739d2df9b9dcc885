/*
 * The request data for one ad load: the unit's params, the id, the targeting map copied from the bid
 * response and the winning bid. Readers use several names for the same values; each extra name is a
 * getter over the one field.
 */
package app.ads.data

import bidding.Bid
import com.evvirex.sdk.adunit.params.AdUnitParams

class AdRequestData(
    val adUnitParams: AdUnitParams,
    val adUnitId: String,
    val targetingParams: MutableMap<String, Any>,
    val bidConfig: Bid?,
    val isRewarded: Boolean,
) {
    val request: AdUnitParams get() = adUnitParams

    /** The targeting map with String values, as the ad server request and beacons take it. */
    val extras: Map<String, String> get() = targetingParams.mapValues { it.value.toString() }
    val targeting: Map<String, String> get() = extras

    /** The winning bid; null when the auction returned none. */
    val bid: Bid? get() = bidConfig
    val winner: Bid? get() = bidConfig
    val sdkLoader: Bid? get() = bidConfig
}
