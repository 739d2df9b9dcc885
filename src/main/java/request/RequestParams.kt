/*
 * The rewarded terms of a request: the reward to grant and how long the ad must be viewed for it.
 */
package request

import model.Reward

data class RequestParams(
    val reward: Reward?,
    val durationMillis: Long,
) {
    init {
        require(durationMillis >= 0) { "Reward duration must not be negative: $durationMillis" }
    }
}
