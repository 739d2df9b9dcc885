/*
 * Display density of the screen (pixels per density-independent pixel).
 */
package device

interface ScreenSettings {
    val density: Float
}
