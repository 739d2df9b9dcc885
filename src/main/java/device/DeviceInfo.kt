/*
 * Physical device facts used for ad sizing: whether the device is a tablet and the screen size
 * in pixels.
 */
package device

interface DeviceInfo {
    val isTablet: Boolean

    /** Full screen size in pixels as (width, height) for the current orientation. */
    fun size(): Pair<Int, Int>
}
