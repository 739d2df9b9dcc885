/*
 * OpenRTB extended identifier (user.eids entry): an identity source and its user ids.
 */
package com.evvirex.sdk.ortb.eids

import org.json.JSONArray
import org.json.JSONObject

data class ExtendedIdentifier(val source: String, val uids: List<Uid>) {
    data class Uid(val id: String, val atype: Int = 1)

    fun toJson(): JSONObject = JSONObject().apply {
        put("source", source)
        put("uids", JSONArray().apply {
            uids.forEach { put(JSONObject().put("id", it.id).put("atype", it.atype)) }
        })
    }
}
