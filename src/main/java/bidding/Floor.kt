/*
 * Impression price floor and its currency (imp.bidfloor / imp.bidfloorcur).
 */
package bidding

import org.json.JSONObject

data class Floor(val bidFloor: Double, val currency: String) {
    fun applyTo(imp: JSONObject) {
        imp.put("bidfloor", bidFloor)
        if (currency.isNotBlank()) imp.put("bidfloorcur", currency)
    }
}
