/*
 * What to show in one ad view: its size in dp and the creative page URL. The fields are read
 * directly by the Java session factory.
 */
package request

data class InterstitialRequest(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val url: String,
) {
    init {
        require(width >= 0 && height >= 0) { "Ad size must not be negative: ${width}x$height" }
        require(url.isNotBlank()) { "Ad URL must not be blank" }
    }
}
