/*
 * The WebView that shows an ad creative. JavaScript is on and the page talks to the SDK through
 * the "evvirex" bridge: click(url), close(), expand(url) for a two-part view, and context() for
 * the page's site, placement, size and advertising-id context. When the page finishes loading the
 * ad-loaded listener and then the impression listener fire, once each; a failed main-frame load
 * fires neither. Bridge calls arrive on a background thread; all but context() are handed to the
 * main thread. The view gets its AdViewHost and AdHost while being constructed.
 */
package adview

import adhost.AdHost
import adhost.AdHostFactory
import adhost.AdViewCreator
import adhost.AdViewHost
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import assets.AdAssets
import device.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import rendering.AdSessionOwner
import java.lang.ref.WeakReference

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class AdView(
    activity: Activity,
    private val deviceInfo: DeviceInfo,
    private val adWidth: Int,
    private val adHeight: Int,
    private val assets: AdAssets,
    private val siteId: String,
    private val zoneId: String,
    creator: AdViewCreator,
    hostFactory: AdHostFactory,
    private val isInterstitial: Boolean,
    scope: CoroutineScope,
) : WebView(activity) {

    private val mainHandler = Handler(Looper.getMainLooper())

    private var impressionListener: (() -> Unit)? = null
    private var clickListener: ((String?) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var adLoadedListener: (() -> Unit)? = null

    private var twoPart = false
    private var loadedNotified = false
    private var mainFrameFailed = false
    private var destroyed = false

    private val host: AdViewHost = creator.create(this, isInterstitial, scope)
    private val adHost: AdHost? = hostFactory.create(WeakReference(this), WeakReference(host), isInterstitial, scope)

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        addJavascriptInterface(Bridge(), BRIDGE_NAME)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = onPageLoaded()

            // A page that failed to load is not an ad being shown, so it reports neither loaded
            // nor an impression.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) mainFrameFailed = true
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
                if (request.isForMainFrame) mainFrameFailed = true
            }

            // Once the ad is shown, a tap that navigates the main frame is a click: it goes to the
            // click handling instead of replacing the creative.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (!loadedNotified || !request.isForMainFrame || !request.hasGesture()) return false
                handleClick(request.url.toString())
                return true
            }
        }
    }

    fun setImpressionListener(listener: () -> Unit) {
        impressionListener = listener
    }

    fun setClickListener(listener: (String?) -> Unit) {
        clickListener = listener
    }

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setAdLoadedListener(listener: () -> Unit) {
        adLoadedListener = listener
    }

    /** The view keeps no owner; the container calls this when a session takes it over. */
    fun setAdSessionOwner(owner: AdSessionOwner?) = Unit

    /** A two-part view is itself the expanded part, so its page cannot expand again. */
    fun setTwoPart(twoPart: Boolean) {
        this.twoPart = twoPart
    }

    /** Starts loading the creative page; ignored once destroyed. */
    fun load(url: String) {
        if (destroyed) return
        loadedNotified = false
        mainFrameFailed = false
        host.onLoadStarted()
        loadUrl(url)
    }

    /** Safe to call more than once; detaches the view, drops its listeners and any two-part view. */
    override fun destroy() {
        if (destroyed) return
        destroyed = true
        impressionListener = null
        clickListener = null
        closeListener = null
        adLoadedListener = null
        adHost?.release()
        (parent as? ViewGroup)?.removeView(this)
        removeJavascriptInterface(BRIDGE_NAME)
        stopLoading()
        super.destroy()
    }

    private fun onPageLoaded() {
        if (destroyed || loadedNotified || mainFrameFailed) return
        loadedNotified = true
        host.onLoaded()
        adLoadedListener?.invoke()
        impressionListener?.invoke()
    }

    private fun handleClick(url: String?) {
        if (destroyed) return
        host.onClick(url)
        clickListener?.invoke(url)
    }

    private fun pageContext(): String {
        val (screenWidth, screenHeight) = deviceInfo.size()
        return assets.pageContext(siteId, zoneId)
            .put("width", adWidth)
            .put("height", adHeight)
            .put("interstitial", isInterstitial)
            .put("twoPart", twoPart)
            .put("tablet", deviceInfo.isTablet)
            .put("screenWidth", screenWidth)
            .put("screenHeight", screenHeight)
            .toString()
    }

    /** Methods the page calls as window.evvirex.*; they run on the WebView's bridge thread. */
    private inner class Bridge {
        @JavascriptInterface
        fun click(url: String?) {
            mainHandler.post { handleClick(url) }
        }

        @JavascriptInterface
        fun close() {
            mainHandler.post { if (!destroyed) closeListener?.invoke() }
        }

        @JavascriptInterface
        fun expand(url: String) {
            mainHandler.post { if (!destroyed && !twoPart) adHost?.openTwoPart(url) }
        }

        @JavascriptInterface
        fun context(): String = pageContext()
    }

    private companion object {
        const val BRIDGE_NAME = "evvirex"
    }
}
