/*
 * A rewarded ad: the interstitial holding its ad view, the request with the rewarded terms, and
 * the mode that counts viewing time. Counting starts when the ad is built; the reward can be
 * claimed once, after the mode says it is earned.
 */
package rewarded

import android.app.Activity
import interstitial.InterstitialAd
import model.Reward
import request.AdRequest

class RewardedAd(
    activity: Activity,
    val request: AdRequest,
    val mode: RewardedMode,
    val interstitial: InterstitialAd,
) {
    init {
        mode.start()
    }

    /** The reward if it is earned and not yet claimed, marking it claimed; otherwise null. */
    fun claimReward(): Reward? {
        val reward = request.params.reward ?: return null
        if (reward.claimed || !mode.isRewardEarned()) return null
        reward.claimed = true
        return reward
    }
}
