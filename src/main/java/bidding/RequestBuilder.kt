/*
 * Builds the device object's ext: current online state (from the network client) and the screen
 * density.
 */
package bidding

import com.evvirex.sdk.ortb.Ext
import device.ScreenSettings
import network.NetworkClient

class RequestBuilder(
    private val client: NetworkClient,
    private val settings: ScreenSettings,
) {
    fun deviceExt(): Ext = Ext().apply {
        set("online", if (client.isOnline()) 1 else 0)
        set("density", settings.density.toDouble())
    }
}
