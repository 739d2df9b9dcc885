/*
 * Small holders wiring the bid request's inputs together: screen sources for impression sizing,
 * site details, consent preferences, user signals, and the groups handed to BidRequester.
 */
package bidding

import app.ads.loader.SignalSource
import config.AdSettings
import consent.ConsentStore
import device.DeviceInfo

/** Screen used to size video and banner formats. */
class ScreenSizeHolder(val screen: DeviceInfo)

/** Screen used for the impression's own sizes, plus the holder used when mapping media types. */
class AdSizeResolver(val mediaTypeMapper: ScreenSizeHolder, val screen: DeviceInfo)

/** Site information (domain, page, locale) for the site object. */
class SiteDetails(val info: AdSettings)

/** Consent store whose shared preferences hold the IAB TCF/GPP/US privacy values. */
class ConsentProvider(val preferences: ConsentStore)

/** Built by AdComponents for RequestBuilders; no part of the request reads a session token. */
class TokenProvider

/** User signals (extended identifiers and data segments) for the user object. */
class ViewTracker(val signals: SignalSource)

/** Sources of the ORTB request's site, device, regs and user parts. */
class RequestBuilders(
    val site: SiteDetails,
    val device: AdFetcher,
    val consent: ConsentProvider,
    token: TokenProvider,
    val user: ViewTracker,
)

/** Everything BidRequester needs besides config, HTTP client and signal source. */
class BidDependencies(
    val impression: AdSizeResolver,
    val ortb: RequestBuilders,
    val consent: ConsentProvider,
)
