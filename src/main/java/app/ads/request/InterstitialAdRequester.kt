/*
 * Runs a GamInterstitialRequest on the main dispatcher, where GAM loads full-screen ads, and
 * returns its outcome.
 */
package app.ads.request

import android.app.Activity
import app.ads.data.AdRequestData
import gam.GamInterstitialRequest
import gam.Outcome
import gam.RequesterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InterstitialAdRequester(private val factory: RequesterFactory) : AdRequester {
    override suspend fun request(requestData: AdRequestData, activity: Activity): Outcome =
        withContext(Dispatchers.Main) {
            GamInterstitialRequest(requestData, factory, activity).request() as Outcome
        }
}
