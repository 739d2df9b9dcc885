/*
 * Bid details reported for one BidSource in an impression beacon: bidder name, price (sent as
 * cpm) and ad id.
 */
package pending

data class BidInfo(
    val bidder: String,
    val bidPrice: Double,
    val adId: String,
)
