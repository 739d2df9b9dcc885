/*
 * Ad configuration fetched from the config endpoint. fromJson reads each field from the key of the
 * same name; missing or null keys fall back to "" / null / 0 / false / empty.
 */
package config

import org.json.JSONObject

/**
 * Fields typed String get "" when their key is missing or null, while fields typed String? keep
 * null, so only the nullable fields let a caller tell an absent key apart from an empty value.
 */
data class AdConfig(
    val sellerId: String,
    val serverUrl: String,
    val s2sVersion: String?,
    val mitUrl: String,
    /** Ad server network path, e.g. "/6499/demo-app". */
    val adUnit: String,
    val placementId: String,
    val siteId: String?,
    val siteName: String,
    val appId: String?,
    val bundleId: String,
    val floorPrice: Double,
    val floorCurrency: String,
    val schainSid: String,
    val supplyChain: SupplyChain,
    val vds: Boolean,
    val groups: List<Group>,
    val group: String?,
    val regId: String?,
    val siteInfo: JSONObject?,
    val rtbProvider: String?,
    val env: String?,
    val experimentConfig: ExperimentConfig,
    val timeoutMillis: Long,
) {
    data class SupplyChain(val asi: String)
    data class Group(val name: String?)
    data class ExperimentConfig(val offeringId: Int)

    companion object {
        fun fromJson(json: JSONObject): AdConfig {
            // isNull is true for a missing key as well as for an explicit JSON null, so both give
            // null; any other value is turned into text by optString, so 5 becomes "5".
            fun str(key: String): String? = if (json.isNull(key)) null else json.optString(key)
            val groupsJson = json.optJSONArray("groups")
            // When "groups" is missing or is not an array, the range is empty and groupsJson!! is
            // never evaluated, so groups is an empty list.
            val groups = (0 until (groupsJson?.length() ?: 0)).map { i ->
                val g = groupsJson!!.optJSONObject(i)
                // Example: [{"name":"a"}, 7, {}] gives Group("a"), Group(null), Group(null),
                // because 7 is not an object and {} has no name.
                Group(if (g == null || g.isNull("name")) null else g.optString("name"))
            }
            // floorPrice falls back to 0.0 both when the key is absent and when the read yields
            // NaN; supplyChain.asi falls back to "" and offeringId to 0 when their objects are
            // missing.
            return AdConfig(
                sellerId = str("sellerId") ?: "",
                serverUrl = str("serverUrl") ?: "",
                s2sVersion = str("s2sVersion"),
                mitUrl = str("mitUrl") ?: "",
                adUnit = str("adUnit") ?: "",
                placementId = str("placementId") ?: "",
                siteId = str("siteId"),
                siteName = str("siteName") ?: "",
                appId = str("appId"),
                bundleId = str("bundleId") ?: "",
                floorPrice = json.optDouble("floorPrice", 0.0).takeUnless { it.isNaN() } ?: 0.0,
                floorCurrency = str("floorCurrency") ?: "",
                schainSid = str("schainSid") ?: "",
                supplyChain = SupplyChain(json.optJSONObject("supplyChain")?.optString("asi") ?: ""),
                vds = json.optBoolean("vds", false),
                groups = groups,
                group = str("group"),
                regId = str("regId"),
                siteInfo = json.optJSONObject("siteInfo"),
                rtbProvider = str("rtbProvider"),
                env = str("env"),
                experimentConfig = ExperimentConfig(
                    json.optJSONObject("experimentConfig")?.optInt("offeringId", 0) ?: 0
                ),
                timeoutMillis = json.optLong("timeoutMillis", 0L),
            )
        }
    }
}
