/*
 * Lets ad objects observe an Activity's resume, pause and destroy transitions.
 */
package lifecycle

import android.app.Activity

interface ActivityTracker {

    /** The transitions an observer is told about. */
    enum class Event { RESUMED, PAUSED, DESTROYED }

    fun interface Observer {
        fun onEvent(event: Event)
    }

    /** Reports [activity]'s later transitions to [observer] until it is removed or the activity is destroyed. */
    fun addObserver(activity: Activity, observer: Observer)

    fun removeObserver(observer: Observer)
}
