/*
 * Wraps an ad view in a frame that is sized from the layout in dp, or fills its parent when
 * fullscreen, and starts loading the layout URL as soon as it is built. The ad view's impression,
 * click and close callbacks are forwarded as events to whatever listener is set when they fire.
 * When loading completes, the ad view fades in, and outside fullscreen an ad chip is added in the
 * top-end corner. The same step completes the deferred that awaitAdLoaded suspends on. The session
 * owner must be set before start so the chip can be registered as a friendly obstruction.
 */
package ad.view

import android.app.Activity
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import adview.AdView
import com.evvirex.sdk.R
import kotlinx.coroutines.CompletableDeferred
import model.AdLayout
import rendering.AdEventListener
import rendering.AdSession
import rendering.AdSessionOwner
import rendering.AdSettings
import rendering.ClickEvent
import rendering.CloseEvent
import rendering.FriendlyObstructionPurpose
import rendering.ImpressionEvent

/**
 * An AdView-based implementation of [AdSettings].
 */
class AdContainerView(
    activity: Activity, private val fullScreen: Boolean, private val adView: AdView, layout: AdLayout
) : FrameLayout(activity), AdSettings {

    /**
     * The chip is attached only in onAdLoaded and only for non-fullscreen containers.
     */
    private val adChip = ImageView(activity).apply {
        id = R.id.adChipView
        setImageResource(R.drawable.ic_ad_chip)
        contentDescription = null
    }

    /**
     * Completed once, after the ad view is attached; awaitAdLoaded callers suspend until then and
     * return at once afterwards. If the loaded callback never arrives, awaiting never resumes.
     */
    private val loaded = CompletableDeferred<Unit>()

    override var listener: AdEventListener? = null

    private var adSessionOwner: AdSessionOwner? = null

    init {
        // Each lambda reads listener when it fires, so a listener set after construction still
        // gets events; while it is null, events are dropped.
        adView.setImpressionListener { listener?.onEvent(ImpressionEvent) }
        adView.setClickListener { listener?.onEvent(ClickEvent(it)) }
        adView.setCloseListener { listener?.onEvent(CloseEvent) }
        adView.setAdLoadedListener { onAdLoaded() }
        // Layout sizes are in dp and are scaled by density, then truncated: a width of 320 at
        // density 2.0 gives 640 px.
        val width =
            if (fullScreen) LayoutParams.MATCH_PARENT else (layout.width * context.resources.displayMetrics.density).toInt()
        val height =
            if (fullScreen) LayoutParams.MATCH_PARENT else (layout.height * context.resources.displayMetrics.density).toInt()
        layoutParams = LayoutParams(width, height)
        // Loading starts last, after all ad view listeners are registered, so an early loaded
        // callback is not missed.
        adView.load(layout.url)
    }

    override fun getContainer() = this

    override fun getAdView() = adView

    override fun getAdSessionOwner() = adSessionOwner

    /**
     * The owner is kept here for start and also handed to the ad view.
     */
    override fun setAdSessionOwner(owner: AdSessionOwner?) {
        adSessionOwner = owner
        adView.setAdSessionOwner(owner)
    }

    override suspend fun awaitAdLoaded() = loaded.await()

    /** Starts the view session; registers the ad chip as a friendly obstruction when not fullscreen. */
    override fun start() {
        // Fullscreen containers register nothing; otherwise the owner is used as an AdSession to
        // reach its measurement, and nothing happens with no owner or no measurement.
        if (!fullScreen) {
            adSessionOwner?.let { owner ->
                (owner as AdSession).measurement?.addFriendlyObstruction(
                    adChip, FriendlyObstructionPurpose.OTHER, "Ad chip"
                )
            }
        }
    }

    /** Pauses the view session; nothing to do for this view. */
    override fun pause() {
    }

    /** Resumes the view session; nothing to do for this view. */
    override fun resume() {
    }

    /** Destroys the session. */
    override fun destroy() = adView.destroy()

    private fun onAdLoaded() {
        // Runs only while the ad view has no parent, so a repeated loaded callback does not add it
        // again, which Android would reject.
        if (adView.parent == null) {
            val animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
            adView.startAnimation(animation)
            addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
            if (!fullScreen) {
                // The chip margin is 4 dp, e.g. 12 px at density 3.0, applied at the top and end.
                val margin = (4f * resources.displayMetrics.density).toInt()
                val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
                params.setMargins(0, margin, margin, 0)
                addView(adChip, params)
            }
            // Completed after both views are added, so resumed awaiters see the ad attached.
            loaded.complete(Unit)
        }
    }
}
