/*
 * OpenRTB source object: the request's transaction id and its ext (OM partner, supply chain).
 */
package ortb

import com.evvirex.sdk.ortb.Ext
import org.json.JSONObject

class SourceInfo(val tid: String, val ext: Ext) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("tid", tid)
        put("ext", ext.toJson())
    }
}
