/*
 * Shows a rewarded ad in a RewardedDialog and decides when the reward and success are reported.
 * show follows the fullscreen flow: one presentation per session, the container under the dialog's
 * views, and obstructions registered now and later. It does not start measurement itself. onEvent
 * closes on a CloseEvent and dispatches other events. When playback ends, it either allows
 * dismissal or grants the reward, reports success once and closes. pause and onResume stop and
 * rebuild the dialog's countdown timer along with the container.
 */
package ad.session

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import aderror.MvLog
import session.SessionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.AdUnit
import model.ConsentState
import model.VideoState
import rendering.AdEvent
import rendering.AdSettings
import rendering.CloseEvent
import rendering.PlaybackEvent

/**
 * The rewarded ad session.
 */
internal class RewardedAdBuilder : AbstractAdSession {

    /** The session listener. */
    private var listener: SessionListener? = null

    /** The presented modal dialog. */
    private var dialog: RewardedDialog? = null

    /** Indicates if the reward was granted. */
    private var rewardGranted = false

    /**
     * Creates an ad session.
     *
     * @param container the container interface implementation
     * @param consent   the ad request consent
     * @param scope     the parent job scope
     * @param adUnitId  the ad unit id
     */
    constructor(
        container: AdSettings, consent: ConsentState, scope: CoroutineScope, adUnitId: String
    ) : super(container, consent, scope, adUnitId, null, null, null)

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
        if (tryPresent("MvsdkRewardedAdSession")) return
        val dialog = RewardedDialog(activity, adUnit, RewardedDismissHandler(this), RewardGrantHandler(this))
        this.dialog = dialog
        val obstructions = dialog.obstructions
        val view = container.getContainer()
        (dialog.container.contentView as ViewGroup)
            .addView(view, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        dialog.show()
        obstructions.forEach { obstruction ->
            measurement?.addFriendlyObstruction(obstruction.view, obstruction.purpose, obstruction.description)
        }
        dialog.addFriendlyObstructionHandler(FriendlyObstructionHandler(this))
        container.start()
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
        if (event == CloseEvent) {
            close()
            return
        }
        MvLog.debug { "MvsdkRewardedAdSession event: $event" }
        eventTracker.dispatch(event, listener)
        // The first matching branch wins: a COMPLETE or SKIP while adUnit is an AdUnit only lets
        // the dialog be dismissed, with no reward.
        when {
            (event == PlaybackEvent(VideoState.COMPLETE) || event == PlaybackEvent(VideoState.SKIP)) && adUnit is AdUnit -> {
                // Allow dismissal after the video ends.
                dialog?.allowDismissal()
            }
            // Reached only when the first branch did not match.
            event == PlaybackEvent(VideoState.COMPLETE) -> { // Grant reward after video is complete.
                val reward = adUnit.currentReward
                // With no reward, an already claimed reward or success already reported, this
                // returns without granting and without closing.
                if (reward == null || reward.claimed || rewardGranted) return
                dialog?.let { d ->
                    val current = d.rewardSource.current()
                    // The dialog grants only if its own reward source still has an unclaimed
                    // current reward; onSuccess below does not depend on this check.
                    if (current != null && !current.claimed) {
                        d.grantReward()
                    }
                }
                // rewardGranted makes onSuccess fire at most once per session.
                if (!rewardGranted) {
                    rewardGranted = true
                    // Main.immediate runs the callback without re-dispatching when the caller is
                    // already on the main thread.
                    scope.launch(Dispatchers.Main.immediate) {
                        listener?.onSuccess()
                    }
                }
                // Once the reward is handled the session closes itself, dismissing the dialog and
                // reporting a DismissEvent.
                return close()
            }
        }
    }

    /** Pauses the countdown timer and ad. */
    override fun pause() {
        container.pause()
        // Cancelling and clearing the timer leaves nothing ticking while paused; onResume builds a
        // new one.
        dialog?.let { d ->
            d.countdown.timer?.cancel()
            d.countdown.timer = null
        }
    }

    /** Resumes the countdown timer and ad. */
    override fun onResume() {
        container.resume()
        dialog?.let { d ->
            d.countdown.run {
                // A timer is rebuilt only while durationMillis is positive and a countdown source
                // exists; any old timer is cancelled first so two never run at once.
                if (durationMillis > 0L && countdownSource != null) {
                    timer?.cancel()
                    // The new timer is stored in countdown.timer so the next pause can cancel it.
                    timer = RewardCountdown(durationMillis, this).start()
                }
            }
        }
    }
}
