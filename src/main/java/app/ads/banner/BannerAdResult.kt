/*
 * A banner that GAM itself filled: the loaded AdManagerAdView is the container. The view's
 * impression, click and close reach the session listener; the impression also fires the request's
 * tracker with the ADX source. Lifecycle calls go to the view.
 */
package app.ads.banner

import aderror.MvLog
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.admanager.AdManagerAdView
import pending.BidSource
import pending.ImpressionTracker
import session.SessionListener

class BannerAdResult(
    private val view: AdManagerAdView,
    private val tracker: ImpressionTracker?,
) : BannerAd {
    private var listener: SessionListener? = null

    override val container: View get() = view
    override val width: Int get() = view.adSize?.width ?: 0
    override val height: Int get() = view.adSize?.height ?: 0

    init {
        // Replaces the load listener; the load has settled by the time this result exists.
        view.adListener = object : AdListener() {
            override fun onAdImpression() {
                MvLog.debug { "GAM banner impression" }
                tracker?.track(BidSource.ADX)
                listener?.onImpression()
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdClosed() {
                listener?.onAdClosed()
            }
        }
    }

    override fun setSessionListener(listener: SessionListener) {
        this.listener = listener
    }

    override fun pause() = view.pause()

    override fun onResume() = view.resume()

    override fun destroy() {
        listener = null
        view.destroy()
    }
}
