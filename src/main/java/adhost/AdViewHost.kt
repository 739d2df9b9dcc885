/*
 * Per-view services of an ad view: records load start and load finish in the view's
 * AdRequestState, and opens clicked http(s) URLs in the device's browser.
 */
package adhost

import adview.AdView
import aderror.MvLog
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import assets.AdRequestState
import assets.AdType
import core.TimeSource
import device.DeviceInfo
import environment.NetworkInfo
import kotlinx.coroutines.CoroutineScope
import network.NetworkClient
import reference.AdRefHolder
import java.lang.ref.WeakReference

/**
 * deviceInfo, networkInfo, client, adType, adView and scope are accepted to match the factory's
 * call; this host needs only the context, clock and the state inside [ref].
 */
class AdViewHost(
    private val context: Context,
    deviceInfo: DeviceInfo,
    networkInfo: NetworkInfo,
    client: NetworkClient,
    adType: AdType,
    adView: WeakReference<AdView>,
    private val ref: AdRefHolder,
    private val timeSource: TimeSource,
    scope: CoroutineScope,
) {
    val state: AdRequestState
        get() = ref.state

    fun onLoadStarted() = state.loadStarted(timeSource.now())

    /** Returns true only for the first finish of the current load. */
    fun onLoaded(): Boolean = state.loaded(timeSource.now())

    fun onClick(url: String?) {
        val uri = url?.let(Uri::parse) ?: return
        if (uri.scheme != "http" && uri.scheme != "https") return
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Outside an Activity the browser needs its own task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            MvLog.error(e) { "No browser to open ad click $url" }
        }
    }
}
