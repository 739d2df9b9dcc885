/*
 * An interstitial that GAM itself filled. show presents the GAM ad; while it is shown, its
 * impression (which also fires the request's tracker with the ADX source), click and dismissal
 * reach the session listener. GAM runs the full-screen ad in its own activity, so pause and resume
 * have nothing to forward.
 */
package app.ads.result

import aderror.MvLog
import ad.session.AdResult
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import pending.BidSource
import pending.ImpressionTracker
import session.SessionListener

class InterstitialResult(
    private val ad: AdManagerInterstitialAd,
    private val tracker: ImpressionTracker?,
) : AdResult {
    private var listener: SessionListener? = null

    override fun setListener(listener: SessionListener) {
        this.listener = listener
    }

    override fun show(activity: Activity) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                tracker?.track(BidSource.ADX)
                listener?.onImpression()
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                MvLog.warning { "GAM interstitial failed to show: ${error.message}" }
            }
        }
        ad.show(activity)
    }

    override fun pause() {
        MvLog.debug { "GAM interstitial: pause is handled by GAM's own activity" }
    }

    override fun onResume() {
        MvLog.debug { "GAM interstitial: resume is handled by GAM's own activity" }
    }

    override fun destroy() {
        listener = null
        ad.fullScreenContentCallback = null
        ad.appEventListener = null
    }
}
