/*
 * Maps session events to SessionListener callbacks: impression, click, dismissal (reported as
 * closed) and reward. Other events have no callback.
 */
package rendering

import session.SessionListener

/**
 * Dispatches [AdEvent]s to a [SessionListener].
 */
class EventTracker {

    /** Delivers [event] to [listener]; a null listener drops it. */
    fun dispatch(event: AdEvent, listener: SessionListener?) {
        if (listener == null) return
        when (event) {
            ImpressionEvent -> listener.onImpression()
            is ClickEvent -> listener.onAdClicked()
            DismissEvent -> listener.onAdClosed()
            is RewardEvent -> listener.onReward()
            CloseEvent, ReplayEvent, is PlaybackEvent -> Unit
        }
    }
}
