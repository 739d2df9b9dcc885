/*
 * Loads an AdConfig with a GET to "<baseUrl>/config/<slug>". A missing base URL or a reply that is
 * not a JSON object raises ConfigurationException; transport errors pass through.
 */
package config

import exception.ConfigurationException
import http.HttpClient
import http.HttpMethod
import org.json.JSONException
import org.json.JSONObject

class ConfigService(private val client: HttpClient, private val baseUrl: String?) {
    suspend fun fetch(slug: String): AdConfig {
        if (baseUrl.isNullOrBlank()) throw ConfigurationException("No configuration URL set")
        val body = client.request("${baseUrl.trimEnd('/')}/config/$slug", HttpMethod.GET)
        return try {
            AdConfig.fromJson(JSONObject(body))
        } catch (e: JSONException) {
            throw ConfigurationException("Invalid configuration response: ${e.message}")
        }
    }
}
