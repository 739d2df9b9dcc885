/*
 * Everything an impression beacon carries besides its fixed keys: the bid info for each
 * BidSource, the request's custom targeting parameters and the extra parameters the tracker
 * factory adds. UrlUtils.buildBeaconUrl turns it into the query string.
 */
package pending

data class BeaconPayload(
    val bidInfos: Map<BidSource, BidInfo>,
    val customParams: Map<String, String>,
    val extraParams: Map<String, String>,
)
