/*
 * OpenRTB site object. Null fields are left out; locale, app group names, app id and bundle id
 * have no standard site field and go into site.ext.
 */
package ortb

import org.json.JSONArray
import org.json.JSONObject

class Site(
    val domain: String?,
    val page: String?,
    val id: String?,
    val name: String?,
    val locale: String?,
    val appName: List<String>,
    val appId: String?,
    val bundleId: String?,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        id?.let { put("id", it) }
        name?.let { put("name", it) }
        domain?.let { put("domain", it) }
        page?.let { put("page", it) }
        val ext = JSONObject()
        locale?.let { ext.put("locale", it) }
        if (appName.isNotEmpty()) ext.put("appName", JSONArray(appName))
        appId?.let { ext.put("appId", it) }
        bundleId?.let { ext.put("bundleId", it) }
        if (ext.length() > 0) put("ext", ext)
    }
}
