/*
 * Gives an ad page the context it runs in: the publisher's site (domain, page, locale), the
 * placement ids and the device's advertising id, which is left out when the user limits ad
 * tracking.
 */
package assets

import advertisingid.AdIdProvider
import config.AdSettings
import org.json.JSONObject

class AdAssets(
    private val settings: AdSettings,
    private val adIdProvider: AdIdProvider,
) {
    /** Read afresh on every call, so a later advertising-id refresh is picked up. */
    fun pageContext(siteId: String, zoneId: String): JSONObject {
        val limited = adIdProvider.limitAdTracking
        return JSONObject()
            .put("domain", settings.domain)
            .put("page", settings.page)
            .put("locale", settings.locale)
            .put("siteId", siteId)
            .put("zoneId", zoneId)
            .put("ifa", if (limited) "" else adIdProvider.advertisingId)
            .put("lmt", if (limited) 1 else 0)
    }
}
