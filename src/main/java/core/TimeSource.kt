/*
 * A clock the ad classes read instead of the system, so load timing and viewed-time counting can
 * be driven by a fake clock in tests. Values are milliseconds on a monotonic scale.
 */
package core

fun interface TimeSource {
    /** Current time in milliseconds; only differences between two readings are meaningful. */
    fun now(): Long
}
