/*
 * A fullscreen placement that grants a reward after the ad has been shown for durationMillis.
 */
package model

/**
 * A rewarded placement.
 */
class RewardedUnit(val reward: Reward, val durationMillis: Long) : AdPlacement {
    override val isInterstitial: Boolean = true
    override val currentReward: Reward = reward
}
