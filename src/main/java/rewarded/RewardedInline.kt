/*
 * Rewarded mode for an ad shown inside the app's layout. Viewed time counts while the Activity is
 * resumed, and since the ad does not cover the app it can always be closed.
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
class RewardedInline(
    activity: Activity,
    timeSource: TimeSource,
    tracker: ActivityTracker,
    private val params: RequestParams,
    scope: CoroutineScope,
) : RewardedMode {

    private val viewed = ViewedTime(activity, timeSource, tracker)

    override fun start() = viewed.start()

    override fun viewedMillis(): Long = viewed.millis()

    override fun isRewardEarned(): Boolean =
        params.reward != null && viewedMillis() >= params.durationMillis

    override fun canClose(): Boolean = true
}
