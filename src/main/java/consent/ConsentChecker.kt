/*
 * Turns a request's winning bid into a ConsentState ready to render: the data source resolves the
 * creative from the bid. Any failure (no bid, bad descriptor) comes back as a failed Result;
 * cancellation is rethrown. The WebView loads the creative URL itself.
 */
package consent

import app.ads.data.AdRequestData
import datasource.AdDataSource
import http.HttpClient
import kotlinx.coroutines.CancellationException
import model.ConsentState

/**
 * Checks that a bid's creative can be shown. client is accepted to match the container's call.
 */
class ConsentChecker(private val dataSource: AdDataSource, client: HttpClient) {

    suspend fun check(requestData: AdRequestData, isFullscreen: Boolean): Result<ConsentState> =
        try {
            val bid = requestData.bid ?: throw IllegalStateException("no bid")
            Result.success(dataSource.load(bid, isFullscreen))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
