/*
 * The events a rendered ad reports to its session: impression, click, the creative's own close,
 * the session's dismissal, replay, playback progress and a granted reward.
 */
package rendering

import model.Reward
import model.VideoState

/** An event reported by a rendered ad. */
sealed interface AdEvent

/** The ad made an impression. */
data object ImpressionEvent : AdEvent

/** The ad was clicked; [url] is the click-through target if known. */
data class ClickEvent(val url: String?) : AdEvent

/** The creative asked to be closed. */
data object CloseEvent : AdEvent

/** The session was dismissed. */
data object DismissEvent : AdEvent

/** The ad was replayed. */
data object ReplayEvent : AdEvent

/** Playback reached [state]. */
data class PlaybackEvent(val state: VideoState) : AdEvent

/** [reward] was granted to the user. */
data class RewardEvent(val reward: Reward) : AdEvent
