/*
 * How a rewarded ad counts its viewing: time accrues only while the ad's Activity is resumed, and
 * the reward is earned once that time reaches the request's duration.
 */
package rewarded

interface RewardedMode {
    /** Begins counting; later calls do nothing. */
    fun start()

    /** Milliseconds counted so far. */
    fun viewedMillis(): Long

    /** True once a reward exists and the viewed time has reached the required duration. */
    fun isRewardEarned(): Boolean

    /** Whether the user may close the ad now. */
    fun canClose(): Boolean
}
