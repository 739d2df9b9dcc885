/*
 * Rewarded mode for a full-screen ad.
 */
package rewarded

import android.app.Activity
import core.TimeSource
import kotlinx.coroutines.CoroutineScope
import lifecycle.ActivityTracker
import request.RequestParams

/**
 * The arguments are accepted to match the factory's call.
 */
class RewardedFullscreen(
    activity: Activity,
    timeSource: TimeSource,
    tracker: ActivityTracker,
    params: RequestParams,
    scope: CoroutineScope,
    skippable: Boolean,
    closableWithoutReward: Boolean,
) : RewardedMode
