/*
 * Runs a GamBannerRequest on the main dispatcher, where GAM's banner view has to be created and
 * loaded, and returns its outcome.
 */
package app.ads.request

import android.app.Activity
import app.ads.data.AdRequestData
import gam.GamBannerRequest
import gam.Outcome
import gam.RequesterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BannerAdRequester(private val factory: RequesterFactory) : AdRequester {
    override suspend fun request(requestData: AdRequestData, activity: Activity): Outcome =
        withContext(Dispatchers.Main) {
            GamBannerRequest(requestData, factory, activity).request() as Outcome
        }
}
