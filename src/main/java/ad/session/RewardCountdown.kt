/*
 * The timer behind a reward countdown: each tick stores the time left in the holder, so a paused
 * countdown resumes where it stopped, and the finish ends the holder's countdown, which makes the
 * dialog report playback COMPLETE to the session.
 */
package ad.session

import android.os.CountDownTimer

/**
 * Counts down [durationMillis] for [countdown].
 */
class RewardCountdown(durationMillis: Long, private val countdown: RewardCountdownState) :
    CountDownTimer(durationMillis, TICK_MILLIS) {

    override fun onTick(millisUntilFinished: Long) {
        countdown.durationMillis = millisUntilFinished
    }

    override fun onFinish() {
        countdown.finish()
    }

    private companion object {
        const val TICK_MILLIS = 250L
    }
}
