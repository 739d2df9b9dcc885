/*
 * Builds an ad view of the given size in dp for an Activity.
 */
package adview

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

fun interface AdViewBuilder {
    fun build(activity: Activity, isInterstitial: Boolean, width: Int, height: Int, scope: CoroutineScope): AdView
}
