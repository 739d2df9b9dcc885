/*
 * ScreenInfo that maps the active network to an OpenRTB connectiontype. Reading the network needs
 * ACCESS_NETWORK_STATE and the cellular generation needs READ_PHONE_STATE; a missing permission
 * gives 0 (unknown) or 3 (cellular, generation unknown) respectively.
 */
package environment

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import config.ConfigStore
import config.PermissionChecker
import device.ScreenInfo

/**
 * Nothing is cached; each read of connectionType queries the system again, so a newly granted
 * permission or a network change shows on the next read.
 */
class DeviceInfoProvider(
    private val store: ConfigStore,
    private val permissions: PermissionChecker,
) : ScreenInfo {

    override val connectionType: Int
        get() {
            // The permission check comes first so a missing grant returns 0 without touching
            // ConnectivityManager; the catch below still covers a SecurityException if the system
            // refuses anyway.
            if (!permissions.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) return UNKNOWN
            val context = store.context
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return UNKNOWN
            // Below API 23 there is no activeNetwork, so the deprecated NetworkInfo path decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return legacyType(cm, context)
            // No active network, or no capabilities for it, ends as UNKNOWN.
            val caps = try {
                cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
            } catch (e: SecurityException) {
                null
            } ?: return UNKNOWN
            // The first matching branch wins, so a network reporting both ethernet and Wi-Fi
            // transports counts as ETHERNET, and Wi-Fi is preferred over cellular.
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ETHERNET
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> cellularType(context)
                else -> UNKNOWN
            }
        }

    @Suppress("DEPRECATION")
    private fun legacyType(cm: ConnectivityManager, context: Context): Int {
        val info = try {
            cm.activeNetworkInfo
        } catch (e: SecurityException) {
            null
        } ?: return UNKNOWN
        // A network that exists but is not yet connected reports UNKNOWN rather than its type.
        if (!info.isConnected) return UNKNOWN
        return when (info.type) {
            ConnectivityManager.TYPE_ETHERNET -> ETHERNET
            ConnectivityManager.TYPE_WIFI -> WIFI
            ConnectivityManager.TYPE_MOBILE -> cellularType(context)
            else -> UNKNOWN
        }
    }

    /**
     * Both paths call this only once the active network is known to be mobile, so every result
     * here is 3 to 7.
     */
    private fun cellularType(context: Context): Int {
        if (!permissions.hasPermission(Manifest.permission.READ_PHONE_STATE)) return CELLULAR_UNKNOWN
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return CELLULAR_UNKNOWN
        val type = try {
            // From API 24 dataNetworkType reads the data bearer; earlier releases fall back to the
            // deprecated networkType.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tm.dataNetworkType
            else @Suppress("DEPRECATION") tm.networkType
        } catch (e: SecurityException) {
            // This return leaves cellularType itself, not just the try expression.
            return CELLULAR_UNKNOWN
        }
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> CELLULAR_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> CELLULAR_3G
            // IWLAN is grouped with LTE and reported as 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> CELLULAR_4G
            // For example, NR gives 7, while any type not listed, including NETWORK_TYPE_UNKNOWN,
            // falls to 3.
            TelephonyManager.NETWORK_TYPE_NR -> CELLULAR_5G
            else -> CELLULAR_UNKNOWN
        }
    }

    /**
     * These values are returned unchanged as connectionType, so they must keep matching the codes
     * that ScreenInfo describes.
     */
    companion object {
        const val UNKNOWN = 0
        const val ETHERNET = 1
        const val WIFI = 2
        const val CELLULAR_UNKNOWN = 3
        const val CELLULAR_2G = 4
        const val CELLULAR_3G = 5
        const val CELLULAR_4G = 6
        const val CELLULAR_5G = 7
    }
}
