/*
 * Global targeting data attached to every bid request: extended identifiers, keywords, user data
 * segments and a first-party data store.
 */
package com.evvirex.sdk

import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import org.json.JSONObject

class Targeting {
    var eids: List<ExtendedIdentifier> = emptyList()
    var keywords: List<String> = emptyList()
    var userData: List<JSONObject> = emptyList()
    val firstPartyData = FirstPartyData()
}
