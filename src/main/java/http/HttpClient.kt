/*
 * Minimal suspending HTTP client. Returns the response body; implementations throw
 * java.io.IOException("HTTP <code> for <url>") for non-2xx responses.
 */
package http

interface HttpClient {
    suspend fun request(url: String, method: HttpMethod, body: String? = null): String
}
