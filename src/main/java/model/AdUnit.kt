/*
 * A placement without a reward, either inline (banner) or fullscreen.
 */
package model

/**
 * A non-rewarded placement.
 */
class AdUnit(override val isInterstitial: Boolean) : AdPlacement {
    override val currentReward: Reward? = null
}
