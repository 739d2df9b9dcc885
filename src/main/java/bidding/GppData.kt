/*
 * IAB Global Privacy Platform values read from the consent preferences: header version, the
 * applicable section ids and the GPP string. Sent as the body's "gpp" object.
 */
package bidding

import org.json.JSONArray
import org.json.JSONObject

data class GppData(
    val version: Double?,
    val sections: List<Int>,
    val gppString: String?,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        version?.let { put("version", it) }
        put("sections", JSONArray().also { arr -> sections.forEach { arr.put(it) } })
        gppString?.let { put("gppString", it) }
    }
}
