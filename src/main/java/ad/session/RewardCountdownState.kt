/*
 * The countdown of a rewarded dialog: the time still to run, the running timer (null while paused
 * or done) and the countdown source, the callback told when it ends, which stays set from the
 * start of the countdown until it finishes or is cancelled.
 */
package ad.session

import android.os.CountDownTimer

/**
 * Holds a reward countdown.
 *
 * @param durationMillis the time still to count down, updated as the timer ticks
 */
class RewardCountdownState(var durationMillis: Long) {

    /** The running timer, if any. */
    var timer: CountDownTimer? = null

    /** Told when the countdown ends; non-null while counting (including while paused). */
    var countdownSource: (() -> Unit)? = null

    /** Ends the countdown and notifies the source once. */
    fun finish() {
        timer = null
        durationMillis = 0L
        val source = countdownSource
        countdownSource = null
        source?.invoke()
    }

    /** Stops the countdown without notifying the source. */
    fun cancel() {
        timer?.cancel()
        timer = null
        countdownSource = null
    }
}
