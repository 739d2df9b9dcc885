/*
 * Tells ad objects whether an Activity is in the foreground and lets them observe that Activity's
 * resume, pause and destroy transitions.
 */
package lifecycle

import android.app.Activity

interface ActivityTracker {

    /** The transitions an observer is told about. */
    enum class Event { RESUMED, PAUSED, DESTROYED }

    fun interface Observer {
        fun onEvent(event: Event)
    }

    /** True while [activity] is between onResume and onPause. */
    fun isResumed(activity: Activity): Boolean

    /** Reports [activity]'s later transitions to [observer] until it is removed or the activity is destroyed. */
    fun addObserver(activity: Activity, observer: Observer)

    fun removeObserver(observer: Observer)
}
