/*
 * Current network connection type of the device as an OpenRTB connectiontype code
 * (0 unknown, 1 ethernet, 2 wifi, 3 cellular unknown, 4 2G, 5 3G, 6 4G, 7 5G).
 */
package device

interface ScreenInfo {
    val connectionType: Int
}
