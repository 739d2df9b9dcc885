/*
 * Complete bid request body: {"ortb":{site,device,regs,source,user,"imp":[...]}, "gpp":{...},
 * "eids":[...], "userData":[...], "signalEids":[...], "siteInfo", "rtbProvider", "group",
 * "groups":[{"name"}], "regId", "env"}. Null scalars are left out; lists are always present.
 */
package bidding

import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import config.AdConfig
import org.json.JSONArray
import org.json.JSONObject
import ortb.OrtbRequest

/**
 * Collects the ORTB request, its impressions and the privacy, identity, site and grouping inputs,
 * and toJson turns them into one JSON body. The impressions are written inside the ORTB object
 * rather than beside it.
 */
class BidRequestBody(
    val gppData: GppData,
    val eids: List<ExtendedIdentifier>,
    val userData: List<JSONObject>,
    val signalEids: List<ExtendedIdentifier>,
    val siteInfo: JSONObject?,
    val rtbProvider: String?,
    val group: String?,
    val groups: List<AdConfig.Group>,
    val regId: String?,
    val ortbRequest: OrtbRequest,
    val imps: List<Imp>,
    val env: String?,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        val ortb = ortbRequest.toJson()
        // JSONObject.put replaces an existing key, so any "imp" already in the ORTB JSON is
        // overwritten by this list.
        ortb.put("imp", JSONArray().also { a -> imps.forEach { a.put(it.toJson()) } })
        put("ortb", ortb)
        put("gpp", gppData.toJson())
        put("eids", eids.toEidArray())
        put("userData", JSONArray().also { a -> userData.forEach { a.put(it) } })
        put("signalEids", signalEids.toEidArray())
        siteInfo?.let { put("siteInfo", it) }
        rtbProvider?.let { put("rtbProvider", it) }
        group?.let { put("group", it) }
        // Each group becomes an object holding only its name; a group whose name is null still
        // adds an empty {} entry, so the array length always equals groups.size.
        put("groups", JSONArray().also { a ->
            groups.forEach { g -> a.put(JSONObject().apply { g.name?.let { put("name", it) } }) }
        })
        regId?.let { put("regId", it) }
        env?.let { put("env", it) }
    }

    /**
     * Used for both eids and signalEids; an empty list gives [], never a missing key.
     */
    private fun List<ExtendedIdentifier>.toEidArray(): JSONArray =
        JSONArray().also { a -> forEach { a.put(it.toJson()) } }
}
