/*
 * A rewarded ad that GAM itself filled. show presents the GAM ad; while it is shown, its
 * impression, click and dismissal reach the session listener, and an earned reward is reported as
 * onReward followed by onSuccess. GAM runs the full-screen ad in its own activity, so pause and
 * resume have nothing to forward.
 */
package app.ads.result

import aderror.MvLog
import ad.session.AdResult
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import session.SessionListener

class RewardedResult(private val ad: RewardedAd) : AdResult {
    private var listener: SessionListener? = null

    override fun setListener(listener: SessionListener) {
        this.listener = listener
    }

    override fun show(activity: Activity) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                listener?.onImpression()
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                MvLog.warning { "GAM rewarded failed to show: ${error.message}" }
            }
        }
        ad.show(activity) { reward ->
            MvLog.debug { "GAM rewarded: user earned ${reward.amount} ${reward.type}" }
            listener?.onReward()
            listener?.onSuccess()
        }
    }

    override fun pause() {
        MvLog.debug { "GAM rewarded: pause is handled by GAM's own activity" }
    }

    override fun onResume() {
        MvLog.debug { "GAM rewarded: resume is handled by GAM's own activity" }
    }

    override fun destroy() {
        listener = null
        ad.fullScreenContentCallback = null
    }
}
