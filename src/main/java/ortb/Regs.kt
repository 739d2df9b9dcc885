/*
 * OpenRTB regs object: COPPA flag, GPP string and section ids, and an ext carrying gdpr and
 * us_privacy when known. Null or empty values are left out; coppa is always present.
 */
package ortb

import com.evvirex.sdk.ortb.Ext
import org.json.JSONArray
import org.json.JSONObject

class Regs(
    val coppa: Int,
    val gpp: String?,
    val gppSid: List<Int>,
    val ext: Ext?,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("coppa", coppa)
        gpp?.let { put("gpp", it) }
        if (gppSid.isNotEmpty()) put("gpp_sid", JSONArray().also { a -> gppSid.forEach { a.put(it) } })
        ext?.let { put("ext", it.toJson()) }
    }
}
