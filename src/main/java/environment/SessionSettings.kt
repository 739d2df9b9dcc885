/*
 * ScreenSettings read from the app context's display metrics.
 */
package environment

import config.ConfigStore
import device.ScreenSettings

class SessionSettings(private val store: ConfigStore) : ScreenSettings {
    override val density: Float
        get() = store.context.resources.displayMetrics.density
}
