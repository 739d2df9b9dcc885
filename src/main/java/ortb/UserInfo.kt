/*
 * OpenRTB user object: keywords joined with commas, data segments, extended identifiers and an ext
 * (left out when it has no entries). Null collections are left out.
 */
package ortb

import com.evvirex.sdk.ortb.Ext
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import org.json.JSONArray
import org.json.JSONObject

class UserInfo(
    val keywords: List<String>?,
    val data: List<JSONObject>?,
    val eids: List<ExtendedIdentifier>?,
    val ext: Ext,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        keywords?.let { put("keywords", it.joinToString(",")) }
        data?.let { put("data", JSONArray().also { a -> it.forEach { d -> a.put(d) } }) }
        eids?.let { put("eids", JSONArray().also { a -> it.forEach { e -> a.put(e.toJson()) } }) }
        if (ext.entries.isNotEmpty()) put("ext", ext.toJson())
    }
}
