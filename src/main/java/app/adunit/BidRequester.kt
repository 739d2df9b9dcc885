/*
 * Builds an OpenRTB-style bid request for one ad unit, posts it to the configured server, and
 * reduces the reply to at most one winning bid with its targeting keys. requestBids runs in a
 * fixed order. It loads the signal source, reads consent and regulation values from shared
 * preferences, and builds the site, device, source and user objects. It then builds a single
 * impression with one format per requested media type, serializes everything into one body and
 * sends it through the HTTP client. Only the first element of the response array and its first
 * seat bid are used, and endpointUrl is fixed once the object is constructed.
 */
package app.adunit

import aderror.MvLog
import advertisingid.ConsentPreferences
import app.ads.loader.SignalSource
import bidding.AdSlot
import bidding.AudioFormat
import bidding.BannerFormat
import bidding.BidRequestBody
import bidding.EmptyBidResponse
import bidding.Floor
import bidding.GppData
import bidding.Imp
import bidding.NativeFormat
import bidding.UnknownFormat
import bidding.VideoFormat
import bidresponse.BidResponseParser
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import com.evvirex.sdk.ortb.Ext
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import config.AdConfig
import config.AdUnitPaths
import bidding.BidDependencies
import di.PlacementConstants
import errors.BidException
import http.HttpClient
import http.HttpMethod
import ortb.OrtbRequest
import ortb.Regs
import ortb.Site
import ortb.SourceInfo
import ortb.UserInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * Builds s2s (server-to-server) OpenRTB bid requests and handles responses.
 */
class BidRequester(
    val adConfig: AdConfig,
    private val client: HttpClient,
    private val dependencies: BidDependencies,
    private val signalProvider: SignalSource
) {
    /**
     * Build and send a bid request for [adUnitParams].
     * Returns an [EmptyBidResponse] with the winning bid (if any).
     */
    internal suspend fun requestBids(
        adUnitParams: AdUnitParams,
        position: Int?
    ): EmptyBidResponse {
        // 1. Fetch signals
        signalProvider.load()

        // These reads happen after load() returns, so they see whatever the provider loaded for
        // this request.
        val signalEids: List<ExtendedIdentifier> = signalProvider.eids
        val sdkEids: List<ExtendedIdentifier> = MVSDK.targeting.eids
        // SDK identifiers come first and provider identifiers follow; the concatenation does not
        // remove duplicates.
        val eids: List<ExtendedIdentifier> = sdkEids + signalEids

        val userData = signalProvider.userData

        // GPP data from the consent preferences
        val gppPrefs = dependencies.consent.preferences.sharedPreferences
        val gppData = GppData(
            gppPrefs.getString("IABGPP_HDR_Version", null)?.toDoubleOrNull(),
            ConsentPreferences.parseList(gppPrefs.getString("IABGPP_HDR_Sections", null)),
            gppPrefs.getString("IABGPP_HDR_GppString", null)
        )

        val siteInfo = dependencies.ortb.site.info
        // Groups without a name are dropped, so this is an empty list when no group has one.
        val appName = adConfig.groups.mapNotNull { it.name }
        // Blank strings, meaning empty or whitespace-only, are turned into null by ifBlankNull
        // rather than passed on as empty text.
        val site = Site(
            domain = siteInfo.domain.ifBlankNull(),
            page = siteInfo.page.ifBlankNull(),
            id = adConfig.siteId,
            name = adConfig.siteName.ifBlankNull(),
            locale = siteInfo.locale.ifBlankNull(),
            appName = appName,
            appId = adConfig.appId,
            bundleId = adConfig.bundleId.ifBlankNull()
        )
        val device = dependencies.ortb.device.build()

        // Regulations: COPPA, GPP, GDPR and US privacy
        val regsPrefs = dependencies.ortb.consent.preferences.sharedPreferences
        // COPPA is always sent as 0 or 1, never null.
        val coppa = if (MVSDK.coppa) 1 else 0
        val gppString = regsPrefs.getString("IABGPP_HDR_GppString", null)
        val gppSid = ConsentPreferences.parseList(regsPrefs.getString("IABGPP_GppSID", null))
        val gdprApplies = regsPrefs.getInt("IABTCF_gdprApplies", -1)
        // A stored IABTCF_gdprApplies of 0 or more wins, and the -1 default marks it as absent.
        // For example, if the key is absent but CONSENT_MANAGER_COMPLETED is true, gdpr is 0. If
        // the key holds 1, gdpr is 1. If neither is present, gdpr is null.
        val gdpr: Int? = when {
            gdprApplies >= 0 -> gdprApplies
            regsPrefs.getBoolean(ConsentPreferences.CONSENT_MANAGER_COMPLETED, false) -> 0
            else -> null
        }
        val usPrivacy = regsPrefs.getString("IABUSPrivacy_String", null)
        // takeIf turns an Ext with no entries into null, so regs carries no ext when both gdpr and
        // us_privacy are missing.
        val regsExt: Ext? = Ext().apply {
            if (gdpr != null) set("gdpr", gdpr)
            if (usPrivacy != null) set("us_privacy", usPrivacy)
        }.takeIf { it.entries.isNotEmpty() }
        val regs = Regs(coppa, gppString, gppSid, regsExt)

        // Source and supply chain
        val adConfigSchainSid: String? = adConfig.schainSid.ifBlankNull()
        // A supply chain object is built only when schainSid is non-blank; otherwise the source
        // ext gets no schain key.
        val adConfigSchain = adConfigSchainSid?.let { sid ->
            buildSchain(adConfig, sid)
        }
        val sourceExt = Ext().apply {
            set("omidpn", "Evvirex")
            set("omidpv", "1.0")
            adConfigSchain?.let { set("schain", it) }
        }
        // Each call draws a fresh transaction id.
        val source = SourceInfo(
            tid = UUID.randomUUID().toString(),
            ext = sourceExt
        )

        // EIDs
        val userSignals = dependencies.ortb.user.signals
        // This list comes from the ORTB user signals in dependencies, not from signalProvider. It
        // feeds the user object only, while the body receives the earlier eids list.
        val allEids: List<ExtendedIdentifier> =
            MVSDK.targeting.eids + userSignals.eids

        val eidsExt = Ext()
        // The eids key is set only when identifiers exist, so eidsExt stays empty otherwise.
        if (allEids.isNotEmpty()) {
            val eidJson = JSONArray()
            for (eid in allEids) eidJson.put(eid.toJson())
            eidsExt.set("eids", eidJson)
        }
        // Empty keyword, data and identifier collections are replaced with null.
        val userInfo = UserInfo(
            keywords = MVSDK.targeting.keywords.ifEmpty { null },
            data = (MVSDK.targeting.userData + userSignals.userData)
                .ifEmpty { null },
            eids = allEids.ifEmpty { null },
            ext = eidsExt
        )

        // 3. Build OpenRTB request
        val ortbRequest = OrtbRequest(
            site = site,
            enableVds = adConfig.vds,
            device = device,
            regs = regs,
            source = source,
            user = userInfo
        )

        // 4. Build Imp
        val impression = dependencies.impression
        val adUnitCode = adUnitParams.adUnitCode
        val adUnitPath = adUnitParams.adUnitPath(
            AdUnitPaths.pathBuilder(adConfig)
        )
        val (screenWidth, screenHeight) = impression.screen.size()
        val adUnitSize = AdSize(screenWidth, screenHeight)
        // Banner units use their own declared sizes. Every other kind gets a single entry sized to
        // the screen.
        val sizes: List<AdSize> = when (adUnitParams) {
            is BannerAdUnitParams -> adUnitParams.sizes.toList()
            else -> listOf(adUnitSize)
        }

        // This id goes only to the AdSlot; the Imp below is given its own separately generated
        // tagId.
        val tagId = UUID.randomUUID().toString()

        // Rewarded units set both flags. For example, RewardedAdUnitParams gives isInterstitial 1
        // and isRewarded 1, and InterstitialAdUnitParams gives 1 and 0.
        val adSlot = AdSlot(
            tagId = tagId,
            isInterstitial = when (adUnitParams) {
                is InterstitialAdUnitParams, is RewardedAdUnitParams -> 1
                else -> 0
            },
            isRewarded = when (adUnitParams) {
                is RewardedAdUnitParams -> 1
                else -> 0
            }
        ).apply {
            // The same adUnitPath is written under gpid, data.pbadslot and data.adserver.adslot.
            ext.set("gpid", adUnitPath)
            ext.set("data", JSONObject().apply {
                put("pbadslot", adUnitPath)
                put("adserver", JSONObject().apply { put("adslot", adUnitPath) })
            })
        }

        // A non-null per-unit floor overrides the config floor, and the currency always comes from
        // the config.
        val floor = Floor(adUnitParams.floorPrice ?: adConfig.floorPrice, adConfig.floorCurrency)

        // For native and unknown types, use the dedicated format classes.
        val formats = adUnitParams.mediaTypes.map { mediaType ->
            val mediaTypeMapper = impression.mediaTypeMapper
            // The when covers every AdMediaType. One format is produced per listed media type, in
            // list order, so repeated media types yield repeated formats.
            when (mediaType) {
                AdMediaType.UNKNOWN -> UnknownFormat()
                AdMediaType.NATIVE -> NativeFormat()
                AdMediaType.VIDEO -> {
                    val (width, height) = mediaTypeMapper.screen.size()
                    val screenSize = AdSize(width, height)
                    // Banner units use their first declared size as the primary size, so a banner
                    // unit with no sizes makes first() throw NoSuchElementException. Other units
                    // use the mapper's screen size, together with a different pair of leading
                    // constants.
                    VideoFormat(
                        if (adUnitParams is BannerAdUnitParams) 2 else 5,
                        if (adUnitParams is BannerAdUnitParams) 4 else 3,
                        if (adUnitParams is BannerAdUnitParams) adUnitParams.sizes.first() else screenSize,
                        if (adUnitParams is BannerAdUnitParams) adUnitParams.sizes.toList() else listOf(screenSize),
                        PlacementConstants.videoMimes, PlacementConstants.videoProtocols,
                        PlacementConstants.videoApis, PlacementConstants.videoPlaybackMethods
                    )
                }
                AdMediaType.AUDIO -> AudioFormat()
                AdMediaType.BANNER -> {
                    val (width, height) = mediaTypeMapper.screen.size()
                    BannerFormat(
                        if (adUnitParams is BannerAdUnitParams) adUnitParams.sizes.toList()
                        else listOf(AdSize(width, height)),
                        PlacementConstants.bannerApis
                    )
                }
            }
        }

        val imp = Imp(
            code = adUnitCode,
            adUnitPath = adUnitPath,
            tagId = UUID.randomUUID().toString(),
            format = formats,
            sizes = sizes,
            position = position,
            adSlot = adSlot,
            floors = floor
        )

        // 5. Serialize body
        val body = BidRequestBody(
            gppData = gppData,
            eids = eids,
            userData = userData,
            signalEids = signalEids,
            siteInfo = adConfig.siteInfo,
            rtbProvider = adConfig.rtbProvider,
            group = adConfig.group,
            groups = adConfig.groups,
            regId = adConfig.regId,
            ortbRequest = ortbRequest,
            imps = listOf(imp),
            env = adConfig.env
        )
        // The body is serialized once, and the same string is both logged and sent.
        val bodyStr = body.toJson().toString()
        MvLog.verbose { requestLogMessage(bodyStr) }

        // 6. POST
        val responseStr = client.request(endpointUrl, HttpMethod.POST, bodyStr)
        MvLog.verbose { responseLogMessage(responseStr) }

        // 7. Parse
        val responseArray: JSONArray
        // A response that is not a JSON array becomes a BidException wrapping the JSONException;
        // failures thrown by client.request are not caught here.
        try {
            responseArray = JSONArray(responseStr)
        } catch (e: JSONException) {
            throw BidException("Failed to parse bid response", e)
        }

        // An empty array yields an EmptyBidResponse built with its default values.
        if (responseArray.length() == 0) {
            return EmptyBidResponse()
        }

        val bidResponse = try {
            // Only index 0 is parsed and any further elements are ignored. A non-object at index 0
            // also ends in BidException.
            val first = responseArray.getJSONObject(0)
            BidResponseParser.parse(first)
        } catch (e: JSONException) {
            throw BidException("Failed to parse bid response object", e)
        }

        // This is null when there are no seat bids, which also makes targeting null.
        val winningBid = bidResponse.seatBids
            .firstOrNull()?.bid

        // Extract targeting from prebid ext
        val targeting: Map<String, String>? = winningBid?.let { bid ->
            val prebidExt = bid.ext?.get("prebid") as? JSONObject
            // Every key under prebid.targeting is copied with optString, and then hb_liv is added,
            // replacing any value the server sent. For example, {"hb_pb":"1.20"} becomes
            // {hb_pb=1.20, hb_liv=1_app}. Without a targeting object the result is null.
            val targetingJson = prebidExt?.optJSONObject("targeting")
            if (targetingJson != null) {
                targetingJson.keys().asSequence()
                    .associateWith { targetingJson.optString(it) }
                    .toMutableMap()
                    .apply { put("hb_liv", "1_app") }
            } else null
        }

        // auctionEnvironment is passed through even when no bid was found.
        return EmptyBidResponse(
            bid = winningBid,
            bidTargeting = targeting,
            auctionEnvironment = bidResponse.auctionEnvironment
        )
    }

    /**
     * Computed once at construction from the constructor's adConfig. For example, with s2sVersion
     * null or empty and serverUrl S, the URL is S/bidRequest/?s2sVersion=production.
     */
    private val endpointUrl: String = run {
        val version = adConfig.s2sVersion.let {
            if (it.isNullOrEmpty()) "production" else it
        }
        "${adConfig.serverUrl}/bidRequest/?s2sVersion=$version"
    }

    /**
     * Produces a supply chain with exactly one node, with complete set to 1 and hp set to 1 on
     * that node.
     */
    private fun buildSchain(adConfig: AdConfig, sid: String): JSONObject {
        val node = JSONObject().apply {
            // A blank configured asi falls back to evvirex.com.
            put("asi", adConfig.supplyChain.asi.ifBlankNull() ?: "evvirex.com")
            put("sid", sid)
            put("hp", 1)
        }
        return JSONObject().apply {
            put("ver", "1.0")
            put("complete", 1)
            put("nodes", JSONArray().put(node))
        }
    }

    /**
     * Lets blank config and device strings become null so they can be skipped with ?. or sent as
     * null fields.
     */
    private fun String.ifBlankNull(): String? = ifBlank { null }

    /**
     * The message formatters are internal, so other code in the same module can build identical
     * log text.
     */
    companion object {
        internal fun requestLogMessage(body: String) = "Sending bidRequest body: $body"
        internal fun responseLogMessage(body: String) = "Got bid response: $body"
    }
}
