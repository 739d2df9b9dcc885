/*
 * Rewarded mode for a full-screen ad. Viewed time counts while the Activity is resumed. A
 * skippable ad may be closed at any time; otherwise only once the reward is earned, or, when
 * closableWithoutReward is set, at once if the request carries no reward to earn.
 */
package rewarded

import android.app.Activity
import core.TimeSource
import kotlinx.coroutines.CoroutineScope
import lifecycle.ActivityTracker
import request.RequestParams

/**
 * scope is accepted to match the factory's call; counting is driven by the tracker's callbacks.
 */
class RewardedFullscreen(
    activity: Activity,
    timeSource: TimeSource,
    tracker: ActivityTracker,
    private val params: RequestParams,
    scope: CoroutineScope,
    private val skippable: Boolean,
    private val closableWithoutReward: Boolean,
) : RewardedMode {

    private val viewed = ViewedTime(activity, timeSource, tracker)

    override fun start() = viewed.start()

    override fun viewedMillis(): Long = viewed.millis()

    override fun isRewardEarned(): Boolean =
        params.reward != null && viewedMillis() >= params.durationMillis

    override fun canClose(): Boolean = skippable || isRewardEarned() || (params.reward == null && closableWithoutReward)
}
