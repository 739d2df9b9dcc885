/*
 * Result of one bid request: the winning bid (null when nobody bid), its ad server targeting keys
 * and the auction environment reported by the server. The getters give the names request data uses.
 */
package bidding

class EmptyBidResponse(
    val bid: Bid? = null,
    val bidTargeting: Map<String, String>? = null,
    val auctionEnvironment: String? = null,
) {
    val bidConfig: Bid? get() = bid
    val extras: Map<String, String>? get() = bidTargeting

    /** Id of the impression the winning bid answers; empty without a bid. */
    val adUnitId: String get() = bid?.impId.orEmpty()
}
