/*
 * Base of every ad session. It owns the container (registering itself as its owner and as the
 * receiver of its events), the consent the ad was resolved with, the lifetime scope, a measurement
 * and an event tracker. An impression fires the impression tracker (as a prebid win) before the
 * event is handed to onEvent.
 */
package rendering

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import model.AdPlacement
import model.ConsentState
import pending.BidSource
import pending.ImpressionTracker

/**
 * An ad session over an [AdSettings] container.
 *
 * @param container the container
 * @param consent   the resolved creative
 * @param parentScope the scope the session was built in; the session keeps its context under a job of its own
 * @param adUnitId  the ad unit id (not used by the base)
 * @param primaryId the first ad identifier, if any (not used by the base)
 * @param secondaryId the second ad identifier, if any (not used by the base)
 * @param tracker   the impression tracker, if any
 */
abstract class AdSession(
    val container: AdSettings,
    val consent: ConsentState,
    parentScope: CoroutineScope,
    adUnitId: String,
    primaryId: String?,
    secondaryId: String?,
    private val tracker: ImpressionTracker?,
) : AdSessionOwner {

    /** The session lifetime scope: the builder's block ends once the ad is built, so the session outlives it. */
    val scope: CoroutineScope = CoroutineScope(parentScope.coroutineContext.minusKey(Job) + SupervisorJob())

    /** The placement the creative was resolved for. */
    val adUnit: AdPlacement
        get() = consent.adUnit

    /** The session's measurement. */
    val measurement: Measurement? = Measurement()

    /** Maps events to session listener callbacks. */
    val eventTracker = EventTracker()

    init {
        container.setAdSessionOwner(this)
        container.listener = AdEventListener { event ->
            if (event is ImpressionEvent) tracker?.track(BidSource.PREBID)
            onEvent(event)
        }
    }

    /** Handles an event from the container. */
    abstract fun onEvent(event: AdEvent)

    /** Finishes measurement, detaches from the container and releases it. */
    abstract fun destroy()

    /** Destroys the container. */
    open fun releaseResources() {
        container.destroy()
    }
}
