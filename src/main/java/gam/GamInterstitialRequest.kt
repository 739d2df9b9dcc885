/*
 * Resolves the ad unit path and builds a request from the config extras. It then suspends while
 * AdManagerInterstitialAd.load runs with an InterstitialLoadCallback that shares a
 * GamAppEventHandler wrapping the suspension's continuation. A shared reference cell holds the
 * interstitial. clearInterstitial, given to both the callback and the cancellation handler, resets
 * that cell to null.
 */
package gam

import android.app.Activity
import aderror.MvLog
import app.ads.data.AdRequestData
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import config.AdUnitPaths

/**
 * Runs a single GAM interstitial request and waits for GAM's load or the app event that signals
 * the SDK's own creative.
 */
class GamInterstitialRequest(
    private val config: AdRequestData,
    private val factory: RequesterFactory,
    private val activity: Activity,
) {
    suspend fun request(): Any? {
        val adUnitPath = config.adUnitParams.adUnitPath(AdUnitPaths.resolve(factory.adUnit))
        MvLog.debug { logInterstitialRequest(adUnitPath) }

        val adRequest = factory.requestBuilder.build(config.extras)
        return suspendCancellableCoroutine { continuation ->
            val handler = GamAppEventHandler(
                timeoutMillis = factory.timeoutMillis,
                dispatcher = factory.dispatcher,
                continuation = continuation,
            )
            // Ref.ObjectRef gives the callback and the cancellation handler one mutable slot that
            // both can read and clear.
            val interstitialRef = Ref.ObjectRef<Any>()
            val clearInterstitial: () -> Unit = { interstitialRef.element = null }

            AdManagerInterstitialAd.load(
                activity,
                adUnitPath,
                adRequest,
                InterstitialLoadCallback(interstitialRef, config.sdkLoader != null, handler, clearInterstitial),
            )
            // Registered after load starts; CancelHandler gets the same app event handler and the
            // same clearing lambda.
            continuation.invokeOnCancellation(CancelHandler(handler, clearInterstitial))
        }
    }

    private fun logInterstitialRequest(adUnitPath: String) =
        "Requesting GAM interstitial ad with path: $adUnitPath"
}
