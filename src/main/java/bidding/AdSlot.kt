/*
 * Slot-level impression attributes: a per-request slot id (sent as imp.ext.tid), the interstitial
 * and rewarded flags (0/1), and the imp ext entries (gpid, data, ...) collected in ext.
 */
package bidding

import com.evvirex.sdk.ortb.Ext

class AdSlot(
    val tagId: String,
    val isInterstitial: Int,
    val isRewarded: Int,
) {
    val ext: Ext = Ext()
}
