/*
 * Receives the events an ad container reports to its session.
 */
package rendering

/**
 * Listener for [AdEvent]s.
 */
fun interface AdEventListener {
    fun onEvent(event: AdEvent)
}
