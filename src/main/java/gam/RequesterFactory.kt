/*
 * Everything a GAM request needs from the SDK: the GAM network path the ad unit paths are built
 * on, the request builder, how long a GAM load waits for the SDK creative's app event, and the
 * dispatcher that wait runs on. loadBanner loads a banner view and suspends until a
 * GamAppEventHandler settles it.
 */
package gam

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine

class RequesterFactory(
    val adUnit: String,
    val requestBuilder: GamRequestBuilder,
    val timeoutMillis: Long,
    val dispatcher: CoroutineDispatcher,
) {
    /**
     * Loads [request] into [view] and returns the handler's outcome: the view itself when GAM
     * wins, the app event's identifiers when the SDK creative wins, or the load failure.
     */
    suspend fun loadBanner(view: AdManagerAdView, request: AdManagerAdRequest, hasSdkLoader: Boolean): Any? =
        suspendCancellableCoroutine { continuation ->
            val handler = GamAppEventHandler(timeoutMillis, dispatcher, continuation)
            // A banner has no shared reference to clear, so the settle callbacks do nothing more.
            view.appEventListener = handler.appEventListener {}
            view.adListener = object : AdListener() {
                override fun onAdLoaded() = handler.handleLoaded(view, hasSdkLoader) {}
                override fun onAdFailedToLoad(error: LoadAdError) = handler.handleFailure(error) {}
            }
            view.loadAd(request)
            continuation.invokeOnCancellation(CancelHandler(handler) {})
        }
}
