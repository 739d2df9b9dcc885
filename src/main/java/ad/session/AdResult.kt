/*
 * A loaded fullscreen ad as the public ad unit sees it: attach a listener, show it in an activity,
 * and forward pause, resume and destroy.
 */
package ad.session

import android.app.Activity
import session.SessionListener

/**
 * A loaded fullscreen ad.
 */
interface AdResult {
    fun setListener(listener: SessionListener)
    fun show(activity: Activity)
    fun pause()
    fun onResume()
    fun destroy()
}
