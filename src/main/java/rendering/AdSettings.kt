/*
 * The view side of an ad session: the container view shown to the user, the ad view inside it,
 * the session owner it reports to and the listener that receives its events, plus the lifecycle
 * calls the session forwards.
 */
package rendering

import android.view.View

/**
 * A rendered ad container driven by an [AdSession].
 */
interface AdSettings {

    /** Receives the container's events; null drops them. */
    var listener: AdEventListener?

    /** The view to place in the host layout or dialog. */
    fun getContainer(): View

    /** The view that renders the creative. */
    fun getAdView(): View

    /** The session that owns this container, if set. */
    fun getAdSessionOwner(): AdSessionOwner?

    /** Sets the session that owns this container. */
    fun setAdSessionOwner(owner: AdSessionOwner?)

    /** Suspends until the creative has loaded. */
    suspend fun awaitAdLoaded()

    /** Starts the container once it is on screen. */
    fun start()

    /** Pauses the container. */
    fun pause()

    /** Resumes the container. */
    fun resume()

    /** Releases the container and its ad view. */
    fun destroy()
}
