/*
 * Load bookkeeping for one ad view: when loading started and finished. Written on the main thread
 * by the view's AdViewHost.
 */
package assets

class AdRequestState {
    var loadStartedAt: Long? = null
        private set
    var loadedAt: Long? = null
        private set

    /** A new load resets the finish time. */
    fun loadStarted(at: Long) {
        loadStartedAt = at
        loadedAt = null
    }

    /** Only the first finish after a start counts; returns whether this one did. */
    fun loaded(at: Long): Boolean {
        if (loadStartedAt == null || loadedAt != null) return false
        loadedAt = at
        return true
    }
}
