/*
 * Grants a reward for a rewarded session: marks it claimed and reports a RewardEvent through the
 * session's onEvent, which dispatches it to the session listener. The dialog also reaches the
 * session through it to report playback completion.
 */
package ad.session

import model.Reward
import rendering.RewardEvent

/**
 * Grants rewards for [session].
 */
internal class RewardGrantHandler(val session: RewardedAdBuilder) : (Reward) -> Unit {
    override fun invoke(reward: Reward) {
        reward.claimed = true
        session.onEvent(RewardEvent(reward))
    }
}
