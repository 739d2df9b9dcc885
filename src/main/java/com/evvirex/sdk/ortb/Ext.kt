/*
 * Free-form OpenRTB "ext" object. Entries keep insertion order; setting null removes a key.
 * toJson wraps values with JSONObject.wrap (nested Ext values recursively, unknown types as text).
 */
package com.evvirex.sdk.ortb

import org.json.JSONObject

class Ext {
    private val values = LinkedHashMap<String, Any>()

    val entries: Map<String, Any> get() = values

    operator fun set(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    operator fun get(key: String): Any? = values[key]

    fun toJson(): JSONObject = JSONObject().apply {
        for ((k, v) in values) put(k, if (v is Ext) v.toJson() else JSONObject.wrap(v) ?: v.toString())
    }

    companion object {
        fun fromJson(json: JSONObject?): Ext? {
            if (json == null) return null
            val ext = Ext()
            for (key in json.keys()) {
                if (!json.isNull(key)) ext[key] = json.get(key)
            }
            return ext
        }
    }
}
