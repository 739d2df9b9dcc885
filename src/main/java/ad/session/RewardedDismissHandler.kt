/*
 * Wraps a rewarded session as a no-argument function that closes it (no reward is granted).
 */
package ad.session

/**
 * Closes a [RewardedAdBuilder] session.
 */
internal class RewardedDismissHandler(private val session: RewardedAdBuilder) : () -> Unit {
    override fun invoke() = session.close()
}
