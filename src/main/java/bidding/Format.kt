/*
 * Media formats of an OpenRTB impression. Each format serializes to the object placed under its
 * key in the imp ("banner", "video", "audio", "native"); UnknownFormat has no key and adds nothing.
 */
package bidding

import com.evvirex.sdk.adunit.params.AdSize
import org.json.JSONArray
import org.json.JSONObject

sealed class Format {
    /** Imp key this format is written under, or null when it is not sent. */
    abstract val key: String?

    abstract fun toJson(): JSONObject

    /** Whether the OpenRTB object supports the "pos" (ad position) field. */
    open val supportsPosition: Boolean get() = false
}

internal fun List<AdSize>.toFormatArray(): JSONArray = JSONArray().also { arr ->
    forEach { arr.put(JSONObject().put("w", it.width).put("h", it.height)) }
}

internal fun List<Any>.toJsonArray(): JSONArray = JSONArray().also { arr -> forEach { arr.put(it) } }

class BannerFormat(val sizes: List<AdSize>, val apis: List<Int>) : Format() {
    override val key: String get() = "banner"
    override val supportsPosition: Boolean get() = true

    override fun toJson(): JSONObject = JSONObject().apply {
        put("format", sizes.toFormatArray())
        sizes.firstOrNull()?.let { put("w", it.width); put("h", it.height) }
        if (apis.isNotEmpty()) put("api", apis.toJsonArray())
    }
}

/**
 * [placement] is the OpenRTB 2.5 video placement type and [plcmt] the 2.6 one; [size] is the
 * primary player size and [sizes] every acceptable size.
 */
class VideoFormat(
    val placement: Int,
    val plcmt: Int,
    val size: AdSize,
    val sizes: List<AdSize>,
    val mimes: List<String>,
    val protocols: List<Int>,
    val apis: List<Int>,
    val playbackMethods: List<Int>,
) : Format() {
    override val key: String get() = "video"
    override val supportsPosition: Boolean get() = true

    override fun toJson(): JSONObject = JSONObject().apply {
        put("mimes", mimes.toJsonArray())
        put("protocols", protocols.toJsonArray())
        put("w", size.width)
        put("h", size.height)
        put("placement", placement)
        put("plcmt", plcmt)
        if (apis.isNotEmpty()) put("api", apis.toJsonArray())
        if (playbackMethods.isNotEmpty()) put("playbackmethod", playbackMethods.toJsonArray())
        if (sizes.isNotEmpty()) put("format", sizes.toFormatArray())
    }
}

class AudioFormat : Format() {
    override val key: String get() = "audio"

    override fun toJson(): JSONObject = JSONObject().put("mimes", AUDIO_MIMES.toJsonArray())

    private companion object {
        val AUDIO_MIMES = listOf("audio/mp4", "audio/mpeg", "audio/ogg")
    }
}

/** Native request (OpenRTB Native 1.2) asking for a title, a main image and an icon. */
class NativeFormat : Format() {
    override val key: String get() = "native"

    override fun toJson(): JSONObject {
        val assets = JSONArray()
            .put(JSONObject().put("id", 1).put("required", 1).put("title", JSONObject().put("len", 90)))
            .put(JSONObject().put("id", 2).put("required", 1)
                .put("img", JSONObject().put("type", 3).put("wmin", 100).put("hmin", 100)))
            .put(JSONObject().put("id", 3).put("required", 0)
                .put("img", JSONObject().put("type", 1).put("wmin", 50).put("hmin", 50)))
        val request = JSONObject().put("ver", "1.2").put("assets", assets)
        return JSONObject().put("ver", "1.2").put("request", request.toString())
    }
}

class UnknownFormat : Format() {
    override val key: String? get() = null

    override fun toJson(): JSONObject = JSONObject()
}
