/*
 * The dialog for a rewarded ad. Its close button stays hidden while the reward countdown runs
 * (started when the dialog is first shown, for rewarded units only); clicking it once shown calls
 * the dismiss handler, which closes the session without a reward. When the countdown ends the
 * button is shown and playback COMPLETE is sent to the session, which then grants the reward
 * through grantReward. Units with nothing to earn are closeable at once. Dismissing the dialog
 * stops the countdown.
 */
package ad.session

import android.app.Activity
import android.view.View
import model.AdPlacement
import model.Reward
import model.RewardedUnit
import model.VideoState
import rendering.PlaybackEvent

/**
 * A full screen rewarded ad dialog.
 */
internal class RewardedDialog(
    activity: Activity,
    adUnit: AdPlacement,
    dismissHandler: RewardedDismissHandler,
    private val grantHandler: RewardGrantHandler,
) : FullscreenAdDialog(activity, adUnit, dismissHandler, closeableAtStart = false) {

    /** Supplies the reward the dialog can grant. */
    class RewardSource(private val placement: AdPlacement) {
        /** The placement's reward, if any. */
        fun current(): Reward? = placement.currentReward
    }

    /** The reward countdown. */
    val countdown = RewardCountdownState((adUnit as? RewardedUnit)?.durationMillis ?: 0L)

    /** The reward source. */
    val rewardSource = RewardSource(adUnit)

    private var countdownStarted = false

    override fun show() {
        super.show()
        if (countdownStarted) return
        countdownStarted = true
        if (adUnit !is RewardedUnit) {
            allowDismissal()
            return
        }
        countdown.countdownSource = { onCountdownFinished() }
        if (countdown.durationMillis > 0L) {
            countdown.timer = RewardCountdown(countdown.durationMillis, countdown).start()
        } else {
            // Nothing to wait for: finish on the next main-loop turn, after show returns.
            container.contentView.post { countdown.countdownSource?.let { countdown.finish() } }
        }
    }

    override fun dismiss() {
        countdown.cancel()
        super.dismiss()
    }

    /** Shows the close button. */
    fun allowDismissal() {
        container.closeButton.visibility = View.VISIBLE
    }

    /** Grants the current reward unless there is none or it was already claimed. */
    fun grantReward() {
        val reward = rewardSource.current() ?: return
        if (reward.claimed) return
        reward.claimed = true
        grantHandler(reward)
    }

    private fun onCountdownFinished() {
        allowDismissal()
        grantHandler.session.onEvent(PlaybackEvent(VideoState.COMPLETE))
    }
}
