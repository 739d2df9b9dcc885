/*
 * Builds the view side of an ad (its rendering.AdSettings) for an Activity from the consent
 * check's result.
 */
package app.settings

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import model.ConsentState
import rendering.AdSettings

interface SettingsProvider {
    fun get(activity: Activity, consent: ConsentState, isFullscreen: Boolean, scope: CoroutineScope): AdSettings
}
