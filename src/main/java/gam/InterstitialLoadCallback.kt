/*
 * GAM interstitial load callback used by GamInterstitialRequest. A loaded ad is kept in the shared
 * reference, gets the handler's app event listener (so the SDK creative's "mvAdLoaded" can still
 * win) and is then passed to handleLoaded; a load error goes to handleFailure. clear is the
 * request's reset of the shared reference, run by whichever path settles the request.
 */
package gam

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import kotlin.jvm.internal.Ref

class InterstitialLoadCallback(
    private val ref: Ref.ObjectRef<Any>,
    private val sdkAware: Boolean,
    private val handler: GamAppEventHandler,
    private val clear: () -> Unit,
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        ref.element = ad
        ad.appEventListener = handler.appEventListener(clear)
        handler.handleLoaded(ad, sdkAware, clear)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        handler.handleFailure(error, clear)
    }
}
