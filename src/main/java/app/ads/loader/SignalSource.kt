/*
 * Source of per-request user signals. load() snapshots the SDK's first-party data into a single
 * user data segment object {"name":"first-party","segment":[{"name":k,"value":v},...]}, or no
 * object when the store is empty. No identity provider is wired in, so eids stays empty. scope is
 * a lazily created SupervisorJob + IO scope owned by this source and cancelled on SDK reset.
 */
package app.ads.loader

import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONArray
import org.json.JSONObject

class SignalSource {

    val eids: List<ExtendedIdentifier> = emptyList()

    @Volatile
    var userData: List<JSONObject> = emptyList()
        private set

    val scope: Lazy<CoroutineScope> = lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    suspend fun load() {
        val snapshot = MVSDK.targeting.firstPartyData.snapshot()
        userData = if (snapshot.isEmpty()) {
            emptyList()
        } else {
            val segments = JSONArray()
            for ((key, value) in snapshot) {
                segments.put(JSONObject().put("name", key).put("value", value))
            }
            listOf(JSONObject().put("name", FIRST_PARTY).put("segment", segments))
        }
    }

    private companion object {
        const val FIRST_PARTY = "first-party"
    }
}
