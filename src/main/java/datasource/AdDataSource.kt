/*
 * Resolves a bid into the creative to render: GETs the bid's nurl and parses the creative
 * descriptor {"url","width","height"} with an optional "reward" {"type","amount"} and "duration"
 * (ms). A reward makes the placement a RewardedUnit; otherwise it is a plain AdUnit, fullscreen or
 * not as asked.
 */
package datasource

import bidding.Bid
import http.HttpClient
import http.HttpMethod
import model.AdLayout
import model.AdUnit
import model.ConsentState
import model.Reward
import model.RewardedUnit
import org.json.JSONObject

/**
 * Loads creative descriptors for bids.
 */
class AdDataSource(private val client: HttpClient) {

    /**
     * Fetches and parses the creative descriptor of [bid].
     *
     * @throws IllegalStateException if the bid has no nurl
     * @throws org.json.JSONException if the descriptor is malformed
     */
    suspend fun load(bid: Bid, isFullscreen: Boolean): ConsentState {
        val nurl = bid.nurl
        check(!nurl.isNullOrBlank()) { "bid ${bid.id} has no nurl" }
        return parse(client.request(nurl, HttpMethod.GET), isFullscreen)
    }

    private fun parse(body: String, isFullscreen: Boolean): ConsentState {
        val json = JSONObject(body)
        val layout = AdLayout(json.getInt("width"), json.getInt("height"), json.getString("url"))
        val rewardJson = json.optJSONObject("reward")
        val adUnit = if (rewardJson != null) {
            RewardedUnit(
                Reward(rewardJson.getString("type"), rewardJson.getInt("amount")),
                json.optLong("duration", 0L).coerceAtLeast(0L),
            )
        } else {
            AdUnit(isFullscreen)
        }
        return ConsentState(adUnit, layout)
    }
}
