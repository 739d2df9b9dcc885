/*
 * A loaded banner as the banner ad unit holds it: the view to add to the layout, its size in dp,
 * where its events go, and its lifecycle.
 */
package app.ads.banner

import android.view.View
import session.SessionListener

interface BannerAd {
    val container: View
    /** Width in dp. */
    val width: Int
    /** Height in dp. */
    val height: Int

    fun setSessionListener(listener: SessionListener)
    fun pause()
    fun onResume()
    fun destroy()
}
