/*
 * Viewability measurement state for one ad session. It moves from CREATED to STARTED to FINISHED
 * (each step at most once, never backwards) and records the friendly obstructions registered
 * before it finishes; a view is recorded once.
 */
package rendering

import android.view.View
import aderror.MvLog

/**
 * Tracks the measurement lifecycle and friendly obstructions of an ad.
 */
class Measurement {

    /** Measurement lifecycle state. */
    enum class State { CREATED, STARTED, FINISHED }

    /** The current state. */
    var state: State = State.CREATED
        private set

    private val registered = mutableListOf<FriendlyObstruction>()

    /** The obstructions registered so far, in order. */
    val obstructions: List<FriendlyObstruction>
        get() = registered.toList()

    /** Starts measuring; only from CREATED. */
    fun start() {
        if (state != State.CREATED) {
            MvLog.debug { "Measurement.start ignored in state $state" }
            return
        }
        state = State.STARTED
    }

    /** Finishes measuring; later calls and registrations are ignored. */
    fun finish() {
        if (state == State.FINISHED) return
        state = State.FINISHED
    }

    /**
     * Records a friendly obstruction unless measurement has finished or [view] is already
     * recorded.
     */
    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, description: String?) {
        if (state == State.FINISHED) {
            MvLog.debug { "Measurement finished, obstruction '$description' ignored" }
            return
        }
        if (registered.any { it.view === view }) return
        registered += FriendlyObstruction(view, purpose, description)
    }
}
