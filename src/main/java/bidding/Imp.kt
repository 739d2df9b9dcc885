/*
 * One OpenRTB impression. Serializes to {"id":tagId,"code":adUnitCode,"tagid":adUnitPath,
 * "instl","rwdd","bidfloor","bidfloorcur", one object per format key ("banner","video",...; a
 * later format with the same key replaces an earlier one), "ext":{slot ext entries, "tid",
 * "is_rewarded_inventory" for rewarded slots, "sizes"}}. position becomes "pos" on banner/video.
 */
package bidding

import com.evvirex.sdk.adunit.params.AdSize
import org.json.JSONObject

class Imp(
    val code: String,
    val adUnitPath: String,
    val tagId: String,
    val format: List<Format>,
    val sizes: List<AdSize>,
    val position: Int?,
    val adSlot: AdSlot,
    val floors: Floor,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", tagId)
        put("code", code)
        put("tagid", adUnitPath)
        put("instl", adSlot.isInterstitial)
        put("rwdd", adSlot.isRewarded)
        floors.applyTo(this)
        for (f in format) {
            val key = f.key ?: continue
            val json = f.toJson()
            if (position != null && f.supportsPosition) json.put("pos", position)
            put(key, json)
        }
        val ext = adSlot.ext.toJson()
        ext.put("tid", adSlot.tagId)
        if (adSlot.isRewarded == 1) ext.put("is_rewarded_inventory", 1)
        if (sizes.isNotEmpty()) ext.put("sizes", sizes.toFormatArray())
        put("ext", ext)
    }
}
