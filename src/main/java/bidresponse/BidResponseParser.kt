/*
 * Parses one element of the bid response array: {"seatbid":[{"bid":[...]}],
 * "ext":{"auctionEnvironment"}}. Each seat keeps only its first bid. A bid without id or impid,
 * or a seatbid/bid entry that is not an object, raises JSONException.
 */
package bidresponse

import bidding.Bid
import com.evvirex.sdk.ortb.Ext
import org.json.JSONException
import org.json.JSONObject

object BidResponseParser {

    class SeatBid(val bid: Bid?)

    class BidResponse(val seatBids: List<SeatBid>, val auctionEnvironment: String?)

    @Throws(JSONException::class)
    fun parse(json: JSONObject): BidResponse {
        val seatArray = json.optJSONArray("seatbid")
        val seatBids = (0 until (seatArray?.length() ?: 0)).map { i ->
            val seat = seatArray!!.getJSONObject(i)
            val bids = seat.optJSONArray("bid")
            val first = if (bids != null && bids.length() > 0) parseBid(bids.getJSONObject(0)) else null
            SeatBid(first)
        }
        val auctionEnvironment = json.optJSONObject("ext")?.optStringOrNull("auctionEnvironment")
        return BidResponse(seatBids, auctionEnvironment)
    }

    private fun parseBid(json: JSONObject): Bid = Bid(
        id = json.getString("id"),
        impId = json.getString("impid"),
        bidPrice = json.optDouble("price", 0.0).takeUnless { it.isNaN() } ?: 0.0,
        nurl = json.optStringOrNull("nurl"),
        ext = Ext.fromJson(json.optJSONObject("ext")),
    )

    private fun JSONObject.optStringOrNull(key: String): String? =
        if (isNull(key)) null else optString(key)
}
