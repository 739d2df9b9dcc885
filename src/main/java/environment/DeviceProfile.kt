/*
 * DeviceInfo read from the app context: tablet detection by smallest screen width (600dp or
 * more) and the real screen size in pixels including system bars.
 */
package environment

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import config.ConfigStore
import device.DeviceInfo

class DeviceProfile(private val store: ConfigStore) : DeviceInfo {

    override val isTablet: Boolean
        get() {
            val config: Configuration = store.context.resources.configuration
            return config.smallestScreenWidthDp >= 600
        }

    override fun size(): Pair<Int, Int> {
        val context = store.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.maximumWindowMetrics.bounds
                return bounds.width() to bounds.height()
            }
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealMetrics(metrics)
            return metrics.widthPixels to metrics.heightPixels
        }
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels to metrics.heightPixels
    }
}
