/*
 * Wraps a session as a no-argument function that calls its close.
 */
package ad.session

/**
 * Closes an [InterstitialAdBuilder] session.
 */
class CloseHandler(private val builder: InterstitialAdBuilder) : () -> Unit {
    override fun invoke() = builder.close()
}
