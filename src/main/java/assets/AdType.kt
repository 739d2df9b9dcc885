/*
 * Whether an ad view fills the screen (INTERSTITIAL) or sits inside the app's layout (INLINE).
 */
package assets

enum class AdType {
    INTERSTITIAL,
    INLINE,
}
