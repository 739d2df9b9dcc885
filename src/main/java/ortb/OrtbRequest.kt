/*
 * The OpenRTB part of a bid request: site, device, regs, source and user objects. The impressions
 * are added by BidRequestBody under "imp". enableVds adds "ext":{"vds":1}.
 */
package ortb

import org.json.JSONObject

class OrtbRequest(
    val site: Site,
    val enableVds: Boolean,
    val device: JSONObject,
    val regs: Regs,
    val source: SourceInfo,
    val user: UserInfo,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("site", site.toJson())
        // Copy so that the caller's device object is not shared with this request's JSON tree.
        put("device", JSONObject(device.toString()))
        put("regs", regs.toJson())
        put("source", source.toJson())
        put("user", user.toJson())
        if (enableVds) put("ext", JSONObject().put("vds", 1))
    }
}
