/*
 * What kind of placement a creative was resolved for: whether it is shown fullscreen, and the
 * reward it carries, if any.
 */
package model

/**
 * A resolved ad placement.
 */
interface AdPlacement {
    val isInterstitial: Boolean
    val currentReward: Reward?
}
