/*
 * Ties an ad view to its Activity: the WebView is paused and resumed with the Activity and
 * destroyed with it. It can also open a second, full-window "two-part" view over the Activity's
 * content, built through the inline factory, and closes that view when it asks to close.
 */
package adhost

import adview.AdView
import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import core.TimeSource
import device.DeviceInfo
import environment.NetworkInfo
import kotlinx.coroutines.CoroutineScope
import lifecycle.ActivityTracker
import java.lang.ref.WeakReference

/**
 * host, isInterstitial, deviceInfo and timeSource are accepted to match the factory's call. The Activity is read
 * once, from the view's context; with none, nothing is observed and no two-part view opens.
 */
class AdHost(
    private val adView: WeakReference<AdView>,
    host: WeakReference<AdViewHost>,
    private val tracker: ActivityTracker,
    isInterstitial: Boolean,
    private val networkInfo: NetworkInfo,
    deviceInfo: DeviceInfo,
    timeSource: TimeSource,
    private val inlineFactory: (CoroutineScope) -> AdView,
    private val scope: CoroutineScope,
) {
    private val activity: Activity? = adView.get()?.context as? Activity

    private var twoPart: AdView? = null

    private val observer = ActivityTracker.Observer { event ->
        when (event) {
            ActivityTracker.Event.PAUSED -> views().forEach { it.onPause() }
            ActivityTracker.Event.RESUMED -> views().forEach { it.onResume() }
            // Destroying the view releases this host too.
            ActivityTracker.Event.DESTROYED -> adView.get()?.destroy()
        }
    }

    init {
        activity?.let { tracker.addObserver(it, observer) }
    }

    /**
     * Opens [url] in a two-part view filling the Activity's content area. Returns false, opening
     * nothing, when one is already open, there is no Activity or the network is down.
     */
    fun openTwoPart(url: String): Boolean {
        val activity = activity ?: return false
        if (twoPart != null || !networkInfo.isConnected()) return false
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return false
        val view = inlineFactory(scope)
        view.setCloseListener { closeTwoPart() }
        content.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        twoPart = view
        view.load(url)
        return true
    }

    /** Destroying the two-part view also detaches it from the Activity. */
    fun closeTwoPart() {
        val view = twoPart ?: return
        twoPart = null
        view.destroy()
    }

    /** Stops observing the Activity and closes any two-part view; called when the ad view is destroyed. */
    fun release() {
        tracker.removeObserver(observer)
        closeTwoPart()
    }

    private fun views(): List<AdView> = listOfNotNull(adView.get(), twoPart)
}
