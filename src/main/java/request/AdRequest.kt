/*
 * A rewarded ad request: the view to build plus the rewarded terms. The fields are read directly
 * by the Java session factory.
 */
package request

data class AdRequest(
    @JvmField val interstitialRequest: InterstitialRequest,
    @JvmField val params: RequestParams,
)
