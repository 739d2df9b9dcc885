/*
 * Rewarded mode for an ad shown inside the app's layout.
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
class RewardedInline(
    activity: Activity,
    timeSource: TimeSource,
    tracker: ActivityTracker,
    params: RequestParams,
    scope: CoroutineScope,
) : RewardedMode
