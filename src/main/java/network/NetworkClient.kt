/*
 * HttpClient over HttpURLConnection. Each request runs on Dispatchers.IO and can be interrupted by
 * coroutine cancellation. POST bodies are sent as UTF-8 JSON (Content-Type application/json); the
 * response body is returned as text, and any non-2xx status raises IOException("HTTP <code> for
 * <url>"). isOnline reports connectivity when ACCESS_NETWORK_STATE is granted.
 */
package network

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import config.ConfigStore
import config.PermissionChecker
import http.HttpClient
import http.HttpMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class NetworkClient(
    private val store: ConfigStore,
    private val permissions: PermissionChecker,
) : HttpClient {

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
    fun isOnline(): Boolean {
        if (!permissions.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) return true
        val cm = store.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } ?: return false
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION")
                cm.activeNetworkInfo?.isConnected == true
            }
        } catch (e: SecurityException) {
            true
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}
