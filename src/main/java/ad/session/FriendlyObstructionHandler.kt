/*
 * Adapts a FriendlyObstruction to the session's measurement, so a dialog can report obstructions
 * it adds later; with no measurement it does nothing.
 */
package ad.session

import rendering.FriendlyObstruction

/**
 * Registers friendly obstructions with the measurement of an [AbstractAdSession].
 */
class FriendlyObstructionHandler(private val session: AbstractAdSession) : (FriendlyObstruction) -> Unit {

    override fun invoke(obstruction: FriendlyObstruction) = session.measurement?.addFriendlyObstruction(
        obstruction.view, obstruction.purpose, obstruction.description
    ) ?: Unit
}
