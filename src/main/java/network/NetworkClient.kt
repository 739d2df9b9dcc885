/*
 * HttpClient over HttpURLConnection. Each request runs on Dispatchers.IO and can be interrupted by
 * coroutine cancellation. POST bodies are sent as UTF-8 JSON (Content-Type application/json); the
 * response body is returned as text, and any non-2xx status raises IOException("HTTP <code> for
 * <url>"). isOnline asks NetworkInfo over the same storage.
 */
package network

import config.ConfigStore
import config.PermissionChecker
import environment.NetworkInfo
import http.HttpClient
import http.HttpMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * permissions is accepted to match the container's call; NetworkInfo checks the permission itself.
 */
class NetworkClient(
    private val store: ConfigStore,
    permissions: PermissionChecker,
) : HttpClient {

    private val networkInfo = NetworkInfo(store)

    override suspend fun request(url: String, method: HttpMethod, body: String?): String =
        runInterruptible(Dispatchers.IO) { execute(url, method, body) }

    private fun execute(url: String, method: HttpMethod, body: String?): String {
        val connection = URL(url).openConnection() as? HttpURLConnection
            ?: throw IOException("Unsupported URL: $url")
        try {
            connection.requestMethod = method.name
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/json")
            if (method == HttpMethod.POST) {
                val bytes = (body ?: "").toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                // Drain the error stream so the connection can be reused.
                try { connection.errorStream?.use { it.readBytes() } } catch (_: IOException) {}
                throw IOException("HTTP $code for $url")
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    /** True unless the network state can be read and shows no internet-capable connection. */
    fun isOnline(): Boolean = networkInfo.isConnected()

    private companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}
