/*
 * Shows a fullscreen ad in an InterstitialDialog and routes its events. show puts the container
 * view under the dialog's own views and shows the dialog. It registers the dialog's obstructions
 * with measurement now, and later ones through a FriendlyObstructionHandler. It then starts the
 * container and, for interstitial units, measurement. onEvent turns a CloseEvent into close; other
 * events are logged, dispatched to the listener and may reveal the close button or end the
 * session.
 */
package ad.session

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import aderror.MvLog
import session.SessionListener
import kotlinx.coroutines.CoroutineScope
import model.AdUnit
import model.ConsentState
import model.VideoState
import pending.ImpressionTracker
import rendering.AdEvent
import rendering.AdSettings
import rendering.CloseEvent
import rendering.PlaybackEvent
import rendering.ReplayEvent

/**
 * The fullscreen ad session.
 */
class InterstitialAdBuilder : AbstractAdSession {

    /** The session listener. */
    private var listener: SessionListener? = null

    /** The presented modal dialog. */
    private var dialog: InterstitialDialog? = null

    /**
     * Creates an ad session.
     *
     * @param container the container interface implementation
     * @param consent   the ad request consent
     * @param scope     the parent job scope
     * @param adUnitId  the ad unit id
     * @param primaryId the first ad identifier, if any
     * @param secondaryId the second ad identifier, if any
     * @param tracker   the impression tracker, if any
     */
    constructor(
        container: AdSettings, consent: ConsentState, scope: CoroutineScope, adUnitId: String, primaryId: String?, secondaryId: String?, tracker: ImpressionTracker?
    ) : super(container, consent, scope, adUnitId, primaryId, secondaryId, tracker)

    /**
     * Sets the [SessionListener] for the ad.
     *
     * @param listener the session listener
     */
    override fun setListener(listener: SessionListener) {
        this.listener = listener
    }

    /**
     * Presents the ad.
     *
     * @param activity the activity
     */
    override fun show(activity: Activity) {
        // A repeat call returns here, so no second dialog is created.
        if (tryPresent("MvsdkFullscreenAdSession")) return
        val dialog = InterstitialDialog(activity, adUnit, CloseHandler(this))
        this.dialog = dialog
        val obstructions = dialog.obstructions
        val view = container.getContainer()
        (dialog.container.contentView as ViewGroup)
            .addView(view, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        dialog.show()
        // Obstructions the dialog already has are registered here; ones it adds later reach
        // measurement through the handler on the next line.
        obstructions.forEach { obstruction ->
            measurement?.addFriendlyObstruction(obstruction.view, obstruction.purpose, obstruction.description)
        }
        dialog.addFriendlyObstructionHandler(FriendlyObstructionHandler(this))
        container.start()
        if (adUnit.isInterstitial) {
            measurement?.start()
        }
    }

    /** Dismisses the ad. */
    override fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Notifies the session of an event.
     *
     * @param event the event to handle
     */
    override fun onEvent(event: AdEvent) {
        // A CloseEvent skips logging and dispatch; close then sends a DismissEvent back through
        // onEvent, which takes the normal path.
        if (event == CloseEvent) {
            close()
            return
        }
        MvLog.debug { "MvsdkFullscreenAdSession event: $event" }
        eventTracker.dispatch(event, listener)
        // Branches are tried in order and only the first match runs: a COMPLETE or SKIP while
        // adUnit is an AdUnit, or a replay, reveals the close button rather than closing.
        when {
            (event == PlaybackEvent(VideoState.COMPLETE) || event == PlaybackEvent(VideoState.SKIP)) && adUnit is AdUnit ||
                event == ReplayEvent -> {
                // Show the close button instead of closing the dialog.
                dialog?.let { d -> d.container.closeButton.visibility = View.VISIBLE }
            }
            // Reached only when the first branch did not match.
            event == PlaybackEvent(VideoState.COMPLETE) -> {
                dialog?.let { d -> d.container.closeButton.visibility = View.VISIBLE }
            }
            // A skip that gets this far ends the session at once through close.
            event == PlaybackEvent(VideoState.SKIP) -> close()
        }
    }

    /** Pauses the ad. */
    override fun pause() = container.pause()

    /** Resumes the ad. */
    override fun onResume() = container.resume()
}
