/*
 * Callbacks an ad session reports to the public ad unit: impression, click, close, reward, and
 * success once a rewarded ad has been fully earned.
 */
package session

/**
 * Listener for ad session callbacks.
 */
interface SessionListener {
    fun onImpression()
    fun onAdClicked()
    fun onAdClosed()
    fun onReward()
    fun onSuccess() {}
}
