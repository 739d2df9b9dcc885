/*
 * Runs the example app under Robolectric, which stands in for the device: it starts the backend
 * stand-in, points the app's manifest meta-data at it, then drives ExampleActivity through each
 * step, doing what the user and the WebView would do (answering the consent dialog, finishing the
 * creative's page load, closing ads, letting time pass). Run it with the README's second command.
 */
package com.evvirex.example

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ad.session.FullscreenAdDialog
import ad.view.AdContainerView
import adview.AdView
import backend.EvviRexBackend
import com.evvirex.sdk.LogLevel
import com.evvirex.sdk.MVSDK
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * One test, run, goes through every step in order. Each step relies on state the earlier ones
 * leave behind: an initialized SDK, a consent answer and the applied settings.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        // The meta-data Bundle is replaced before the Activity is built, so the backend URL is
        // already in place when the first initialize runs.
        val backend = EvviRexBackend.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.evvirex.sdk.CONFIG_URL", backend.baseUrl()) }
        // setup() takes the Activity through onCreate, so content exists before any banner is
        // added.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val say = activity::print

        say("== initialize")
        var initDone = false
        // The empty-slug call is not waited on and its callback does nothing. initDone is reset
        // between the two waited calls, so the demo-app wait cannot be met by the earlier result.
        activity.initialize("") {}
        activity.initialize("unknown-slug") { initDone = true }
        waitFor { initDone }
        initDone = false
        activity.initialize("demo-app") { initDone = true }
        waitFor { initDone }

        say("== consent")
        var consentDone = false
        activity.checkConsent { consentDone = true }
        // consentDone is not awaited yet. The test waits for the dialog to show, clicks a button
        // as the user would, and only then waits for the callback.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        say("consent dialog shown; the user taps Accept")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { consentDone }
        consentDone = false
        // reset() clears the recorded latest dialog, so the printed check afterwards is true only
        // if the second checkConsent created a new dialog.
        ShadowAlertDialog.reset()
        activity.checkConsent { consentDone = true }
        waitFor { consentDone }
        say("second check showed a dialog: ${ShadowAlertDialog.getLatestAlertDialog() != null}")
        // After the reset a dialog is expected again. It is answered with the negative button, and
        // presentConsent then shows one more, answered with the positive button.
        activity.resetConsent()
        consentDone = false
        activity.checkConsent { consentDone = true }
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        say("after reset the dialog is shown again; the user taps Reject")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { consentDone }
        consentDone = false
        activity.presentConsent { consentDone = true }
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { consentDone }

        say("== settings")
        activity.applySettings()

        say("== banner")
        var bannerDone = false
        val banner = activity.loadBanner("banner-main") { bannerDone = true }
        waitFor { bannerDone }
        // This runs after bannerDone and stands in for the WebView finishing the creative's page.
        finishPageLoads(activity.window.decorView)
        // optJSONObject returns null for a missing key, so an absent "ortb", "regs" or "user"
        // prints as null instead of throwing.
        val body = JSONObject(backend.lastBidRequest())
        say("bid request regs: " + body.optJSONObject("ortb")?.optJSONObject("regs"))
        say("bid request user: " + body.optJSONObject("ortb")?.optJSONObject("user"))
        say("bid request body: $body")
        // True only when the banner's parent is the content layout and it holds at least one child
        // view.
        say("banner in the Activity's hierarchy: ${banner.parent === activity.content && banner.childCount > 0}")
        bannerDone = false
        activity.loadBanner("banner-unsold") { bannerDone = true }
        waitFor { bannerDone }
        say("view tree (banner):\n" + tree(banner))

        say("== interstitial")
        val interstitial = loaded { activity.loadInterstitial("interstitial-main", it) }
        val interstitialDialog = showWithPage { interstitial.show(activity) }
        say("view tree (interstitial):\n" + tree(interstitialDialog.window!!.decorView))
        // A second show on the same interstitial while its dialog is up; no dialog is captured for
        // it. The close button of the first dialog is then clicked.
        interstitial.show(activity)
        closeDialog(interstitialDialog)
        // The unit is discarded; only the printed callback of the unsold load matters.
        loaded { activity.loadInterstitial("interstitial-unsold", it) }

        say("== rewarded")
        val rewarded = loaded { activity.loadRewarded("rewarded-main", it) }
        val rewardedDialog = showWithPage { rewarded.show(activity) }
        say("view tree (rewarded):\n" + tree(rewardedDialog.window!!.decorView))
        say("letting the countdown (5 s) run for 6 s")
        // Advancing the main looper's clock 6 s covers the 5 s countdown. The extra idle then runs
        // tasks posted when the timer finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        idle()
        say("early close:")
        // A fresh load of the same unit, for closing after only 1 s of countdown.
        val early = loaded { activity.loadRewarded("rewarded-main", it) }
        val earlyDialog = showWithPage { early.show(activity) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        say("the user closes the ad from the page after 1 s")
        closeFromPage(earlyDialog.window!!.decorView)
        loaded { activity.loadRewarded("rewarded-unsold", it) }

        say("== impression beacons received by the backend stand-in")
        // Real time, not looper time, so background work can run before the backend's beacons are
        // read.
        Thread.sleep(500)
        backend.beacons().forEach { say("beacon: $it") }

        say("== log level gates the SDK's log (a repeated initialize logs a warning)")
        // Log lines are counted before and after each initialize and the difference is printed.
        // The second count is taken after the level is set to NONE.
        var logged = ShadowLog.getLogsForTag("MVSDK").size
        activity.initialize("demo-app") {}
        say("at DEBUG: ${ShadowLog.getLogsForTag("MVSDK").size - logged} new SDK log line(s)")
        MVSDK.setLogLevel(LogLevel.NONE)
        logged = ShadowLog.getLogsForTag("MVSDK").size
        activity.initialize("demo-app") {}
        say("at NONE: ${ShadowLog.getLogsForTag("MVSDK").size - logged} new SDK log line(s)")
        backend.stop()
    }

    /** Runs the main looper until [condition] holds; background work gets real time meanwhile. */
    private fun waitFor(condition: () -> Boolean) {
        // A 20 s real-time deadline; check throws IllegalStateException("timed out") once it
        // passes.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle drains the main looper, and the 10 ms sleep gives other threads real time. The
            // idle after the loop runs anything posted while the condition was being met.
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    /** Starts a full-screen load and waits for its loaded or failed call. */
    private fun <T> loaded(load: ((Boolean) -> Unit) -> T): T {
        var done = false
        // The Boolean passed to the callback is ignored, so a failed load returns the unit just as
        // a loaded one does.
        return load { done = true }.also { waitFor { done } }
    }

    /** Shows the ad, then finishes its creative's page load; returns the ad's dialog. */
    private fun showWithPage(show: () -> Unit): Dialog {
        show()
        idle()
        // The latest dialog is taken to be the ad's. !! throws if that dialog has no window.
        return ShadowDialog.getLatestDialog().also { finishPageLoads(it.window!!.decorView) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the WebView does once the creative's page has loaded. */
    private fun finishPageLoads(root: View) {
        // Walks the whole tree: each AdContainerView's ad view gets onPageFinished with its
        // current url, and every ViewGroup's children are visited in turn.
        if (root is AdContainerView) root.getAdView().let { it.webViewClient.onPageFinished(it, it.url) }
        if (root is ViewGroup) (0 until root.childCount).forEach { finishPageLoads(root.getChildAt(it)) }
        idle()
    }

    /** The user taps the dialog's close button. */
    private fun closeDialog(dialog: Dialog) {
        (dialog as FullscreenAdDialog).container.closeButton.performClick()
        idle()
    }

    /** The creative's own close link: the page calls the SDK's JavaScript bridge. */
    private fun closeFromPage(root: View) {
        // close is a member of a private inner class, hence isAccessible. Called on the test
        // thread, it only posts to the main handler, so the idle below is what runs the close
        // listener.
        if (root is AdView) shadowOf(root).getJavascriptInterface("evvirex").let { it.javaClass.getMethod("close").apply { isAccessible = true }.invoke(it) }
        if (root is ViewGroup) (0 until root.childCount).forEach { closeFromPage(root.getChildAt(it)) }
        idle()
    }

    private fun tree(view: View, depth: Int = 0): String {
        // runCatching turns a failed resource lookup into an empty suffix.
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        // Indentation is two spaces per level plus one: depth 0 gives "  FrameLayout" and its
        // children get four spaces.
        val line = "  ".repeat(depth + 1) + view.javaClass.simpleName + id
        if (view !is ViewGroup) return line
        return (listOf(line) + (0 until view.childCount).map { tree(view.getChildAt(it), depth + 1) }).joinToString("\n")
    }
}
