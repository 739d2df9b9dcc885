/*
 * The clock and activity lifecycle shared by every rewarded session that AdSessionFactory builds.
 * Both are plain fields because the Java factory reads them directly.
 */
package container

import core.TimeSource
import lifecycle.ActivityLifecycle

class AdTracker(
    @JvmField val timeSource: TimeSource,
    @JvmField val lifecycle: ActivityLifecycle,
)
