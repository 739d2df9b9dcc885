/*
 * Sends beacon URLs as fire-and-forget GET requests on its own IO scope. The scope uses a
 * SupervisorJob, so one failed beacon does not cancel the others; failures are only logged.
 * stop cancels the scope and with it every beacon still in flight.
 */
package pending

import aderror.MvLog
import http.HttpClient
import http.HttpMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BeaconTransport(private val client: HttpClient) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun send(url: String) {
        scope.launch {
            try {
                client.request(url, HttpMethod.GET)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                MvLog.error(e) { "BeaconTransport: beacon failed for $url" }
            }
        }
    }

    fun stop() {
        scope.cancel()
    }
}
