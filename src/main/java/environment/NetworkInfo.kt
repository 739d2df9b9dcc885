/*
 * Reports whether the device currently has an internet-capable connection. Without the
 * ACCESS_NETWORK_STATE permission the state cannot be read and the device is assumed online.
 */
package environment

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import config.ConfigStore
import container.AppModule

class NetworkInfo(private val store: ConfigStore) {

    fun isConnected(): Boolean {
        val context = store.context
        if (!AppModule.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) return true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork ?: return false
                val caps = cm.getNetworkCapabilities(network) ?: return false
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION")
                cm.activeNetworkInfo?.isConnected == true
            }
        } catch (e: SecurityException) {
            true
        }
    }
}
