/*
 * Impression price floor and its currency (imp.bidfloor / imp.bidfloorcur).
 */
package bidding

data class Floor(val bidFloor: Double, val currency: String) {
    fun applyTo(imp: org.json.JSONObject) {
        imp.put("bidfloor", bidFloor)
        if (currency.isNotBlank()) imp.put("bidfloorcur", currency)
    }
}
