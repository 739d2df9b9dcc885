/*
 * Builds the GAM ad request for one load: every request extra (the bid's targeting keys such as
 * hb_pb) becomes a custom targeting key-value pair.
 */
package gam

import com.google.android.gms.ads.admanager.AdManagerAdRequest

class GamRequestBuilder {
    fun build(extras: Map<String, String>): AdManagerAdRequest =
        extras.entries
            .fold(AdManagerAdRequest.Builder()) { builder, (key, value) -> builder.addCustomTargeting(key, value) }
            .build()
}
