/*
 * ActivityTracker backed by the Application's ActivityLifecycleCallbacks. It forwards resume,
 * pause and destroy to the observers registered for that activity (held weakly, so none is kept
 * alive). Observers of a destroyed activity are dropped.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityLifecycle(application: Application) : ActivityTracker {

    private class Entry(val activity: WeakReference<Activity>, val observer: ActivityTracker.Observer)

    private val lock = Any()
    private val entries = mutableListOf<Entry>()

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) = dispatch(activity, ActivityTracker.Event.RESUMED)
        override fun onActivityPaused(activity: Activity) = dispatch(activity, ActivityTracker.Event.PAUSED)
        override fun onActivityDestroyed(activity: Activity) = dispatch(activity, ActivityTracker.Event.DESTROYED)

        // The remaining transitions do not change whether an ad is visible, so they are ignored.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    }

    init {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    override fun addObserver(activity: Activity, observer: ActivityTracker.Observer) {
        synchronized(lock) {
            entries.removeAll { it.activity.get() == null }
            entries.add(Entry(WeakReference(activity), observer))
        }
    }

    override fun removeObserver(observer: ActivityTracker.Observer) {
        synchronized(lock) { entries.removeAll { it.observer === observer } }
    }

    private fun dispatch(activity: Activity, event: ActivityTracker.Event) {
        // Observers are copied out first so they may add or remove observers while being called.
        val targets = synchronized(lock) {
            val matching = entries.filter { it.activity.get() === activity }
            if (event == ActivityTracker.Event.DESTROYED) entries.removeAll(matching)
            matching.map { it.observer }
        }
        targets.forEach { it.onEvent(event) }
    }
}
