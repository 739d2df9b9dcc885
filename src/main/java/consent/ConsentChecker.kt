/*
 * Turns a request's winning bid into a ConsentState ready to render: the data source resolves the
 * creative from the bid, then the creative URL is fetched once to make sure it is reachable. Any
 * failure (no bid, bad descriptor, unreachable creative) comes back as a failed Result;
 * cancellation is rethrown.
 */
package consent

import app.ads.data.AdRequestData
import datasource.AdDataSource
import http.HttpClient
import http.HttpMethod
import kotlinx.coroutines.CancellationException
import model.ConsentState

/**
 * Checks that a bid's creative can be shown.
 */
class ConsentChecker(private val dataSource: AdDataSource, private val client: HttpClient) {

    suspend fun check(requestData: AdRequestData, isFullscreen: Boolean): Result<ConsentState> =
        try {
            val bid = requestData.bid ?: throw IllegalStateException("no bid")
            val state = dataSource.load(bid, isFullscreen)
            client.request(state.layout.url, HttpMethod.GET)
            Result.success(state)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
