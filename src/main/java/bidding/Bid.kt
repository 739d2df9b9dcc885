/*
 * One bid from the bid response: its id, the imp it answers, the price, the win notice URL that
 * returns the creative descriptor and the bid's ext object.
 */
package bidding

import com.evvirex.sdk.ortb.Ext

data class Bid(
    val id: String,
    val impId: String,
    val bidPrice: Double,
    val nurl: String?,
    val ext: Ext?,
)
