/*
 * Asks GAM for one ad of a single format and reports how the request ended as a gam.Outcome.
 */
package app.ads.request

import android.app.Activity
import app.ads.data.AdRequestData
import gam.Outcome

interface AdRequester {
    suspend fun request(requestData: AdRequestData, activity: Activity): Outcome
}
