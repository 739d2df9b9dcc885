/*
 * Counts how long an Activity has been resumed since start(), pausing the count while the
 * Activity is paused and stopping it for good when the Activity is destroyed. Shared by the
 * rewarded modes.
 */
package rewarded

import android.app.Activity
import core.TimeSource
import lifecycle.ActivityTracker
import java.lang.ref.WeakReference

internal class ViewedTime(
    activity: Activity,
    private val timeSource: TimeSource,
    private val tracker: ActivityTracker,
) {
    private val activity = WeakReference(activity)
    private var accumulated = 0L
    private var runningSince: Long? = null
    private var started = false

    private val observer = ActivityTracker.Observer { event ->
        when (event) {
            ActivityTracker.Event.RESUMED -> resumeClock()
            ActivityTracker.Event.PAUSED -> pauseClock()
            ActivityTracker.Event.DESTROYED -> pauseClock()
        }
    }

    fun start() {
        if (started) return
        val activity = activity.get() ?: return
        started = true
        tracker.addObserver(activity, observer)
        if (tracker.isResumed(activity)) resumeClock()
    }

    fun millis(): Long = accumulated + (runningSince?.let { timeSource.now() - it } ?: 0L)

    private fun resumeClock() {
        if (runningSince == null) runningSince = timeSource.now()
    }

    private fun pauseClock() {
        val since = runningSince ?: return
        accumulated += timeSource.now() - since
        runningSince = null
    }
}
