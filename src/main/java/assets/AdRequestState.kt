/*
 * Load and click bookkeeping for one ad view: which URL it loaded, when loading started and
 * finished, whether the network was up at the start, and how many clicks it got. Written on the
 * main thread by the view's AdViewHost.
 */
package assets

class AdRequestState {
    var url: String? = null
        private set
    var loadStartedAt: Long? = null
        private set
    var loadedAt: Long? = null
        private set
    var connectedAtStart: Boolean = true
        private set
    var clicks: Int = 0
        private set

    /** Milliseconds from load start to page finished, or null until both are known. */
    val loadMillis: Long?
        get() {
            val start = loadStartedAt ?: return null
            val end = loadedAt ?: return null
            return end - start
        }

    /** A new load resets the finish time, so loadMillis always describes the latest URL. */
    fun loadStarted(url: String, at: Long, connected: Boolean) {
        this.url = url
        loadStartedAt = at
        loadedAt = null
        connectedAtStart = connected
    }

    /** Only the first finish after a start counts; returns whether this one did. */
    fun loaded(at: Long): Boolean {
        if (loadStartedAt == null || loadedAt != null) return false
        loadedAt = at
        return true
    }

    fun clicked() {
        clicks++
    }
}
