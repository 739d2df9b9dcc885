/*
 * Builds the OpenRTB device object for each request: user agent, advertising id (left out when
 * empty or when ad tracking is limited) and lmt, device type (5 tablet / 4 phone), make, model,
 * OS, screen size in pixels, pixel ratio and ppi, language, connection type and an ext.
 */
package bidding

import advertisingid.AdIdProvider
import android.os.Build
import device.DeviceInfo
import device.ScreenInfo
import device.ScreenSettings
import device.UserAgentProvider
import org.json.JSONObject
import java.util.Locale

class AdFetcher(
    private val deviceInfo: DeviceInfo,
    private val requestBuilder: RequestBuilder,
    private val settings: ScreenSettings,
    private val userAgentProvider: UserAgentProvider,
    private val screenInfo: ScreenInfo,
    private val adIdProvider: AdIdProvider,
) {
    fun build(): JSONObject = JSONObject().apply {
        val ua = userAgentProvider.userAgent()
        if (ua.isNotBlank()) put("ua", ua)
        val lmt = adIdProvider.limitAdTracking
        val ifa = adIdProvider.advertisingId
        if (ifa.isNotEmpty() && !lmt) put("ifa", ifa)
        put("lmt", if (lmt) 1 else 0)
        put("devicetype", if (deviceInfo.isTablet) DEVICE_TABLET else DEVICE_PHONE)
        Build.MANUFACTURER?.let { put("make", it) }
        Build.MODEL?.let { put("model", it) }
        put("os", "android")
        Build.VERSION.RELEASE?.let { put("osv", it) }
        val (w, h) = deviceInfo.size()
        put("w", w)
        put("h", h)
        val density = settings.density
        put("pxratio", density.toDouble())
        put("ppi", Math.round(density * 160f))
        val language = Locale.getDefault().language
        if (language.isNotEmpty()) put("language", language)
        put("connectiontype", screenInfo.connectionType)
        put("js", 1)
        put("ext", requestBuilder.deviceExt().toJson())
    }

    private companion object {
        const val DEVICE_PHONE = 4
        const val DEVICE_TABLET = 5
    }
}
