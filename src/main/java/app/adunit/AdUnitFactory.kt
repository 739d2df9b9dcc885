/*
 * Turns an ad unit's parameters into request data by awaiting a bid request, copying the
 * response's extras into a new targeting map, and flagging rewarded units by their params type.
 */
package app.adunit

import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import app.ads.data.AdRequestData

/**
 * Requests bids for an ad unit and wraps the response, together with a copy of its
 * targeting extras, into the request data.
 */
class AdUnitFactory(private val bidRequester: BidRequester) {

    suspend fun createAdUnit(adUnitParams: AdUnitParams, position: Int?): AdRequestData {
        val bidResponse = bidRequester.requestBids(adUnitParams, position)

        // A fresh map keeps later edits off the response's extras; null extras leave it empty.
        val adTargetingParams: MutableMap<String, Any> = mutableMapOf()
        bidResponse.extras?.let {
            adTargetingParams.putAll(it)
        }

        return AdRequestData(
            adUnitParams = adUnitParams,
            adUnitId = bidResponse.adUnitId,
            targetingParams = adTargetingParams,
            bidConfig = bidResponse.bidConfig,
            isRewarded = (adUnitParams is RewardedAdUnitParams)
        )
    }
}
