/*
 * Holds the process-wide SDK state: the guarded initialization entry point, the consent entry
 * points and global settings such as targeting, COPPA and log level. initialize builds the
 * SdkComponent through a replaceable factory and starts SdkInitCoroutine on the IO dispatcher. The
 * consent methods and resetConsent all read that component, so they return early, reporting false
 * where a callback exists, until initialize has assigned it. Dispatchers and factory are internal
 * vars so tests can swap them, and resetForTesting clears the flags and stops the component's
 * background work.
 */
package com.evvirex.sdk

import android.app.Activity
import android.content.Context
import aderror.MvLog
import app.ads.loader.ConsentCheckRoutine
import app.ads.loader.ConsentDialogRoutine
import app.ads.loader.ConsentManager
import app.sdkinit.SdkInitCoroutine
import com.evvirex.sdk.error.AdError
import container.SdkComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.annotations.VisibleForTesting

object MVSDK {
    val version: String
        get() = BuildConfig.VERSION

    /** Targeting metadata used for ad requests. Set globally via [MVSDK.targeting]. */
    val targeting: Targeting = Targeting()

    /** Returns true if the SDK has been successfully initialized. */
    val isInitialized: Boolean get() = initialized

    /**
     * Backs isInitialized; together with initializing it makes initialize reject repeated calls.
     */
    internal var initialized = false
    /**
     * True from the moment a slug is accepted, so a second call made while the first is still
     * running is ignored.
     */
    internal var initializing = false

    /**
     * Set to true to declare this app is COPPA-regulated (child-directed content).
     */
    var coppa: Boolean = false

    /**
     * Assigned only by initialize; callers test ::sdkComponent.isInitialized rather than a null
     * check before touching it.
     */
    internal lateinit var sdkComponent: SdkComponent

    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    internal var mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    /**
     * Called once per accepted initialize call; tests replace it to inject a component.
     */
    internal var sdkComponentFactory: (Context) -> SdkComponent = { context -> SdkComponent(context) }

    /**
     * Initialize the EvviRex SDK with the given slug.
     *
     * @param context  Application or Activity context
     * @param slug     The EvviRex ad unit slug (e.g. "my-app-slug")
     * @param listener Callback for initialization success or failure
     */
    fun initialize(
        context: Context,
        slug: String,
        listener: OnSdkInitializationListener,
    ) {
        // A rejected duplicate call only logs; its listener is never invoked.
        if (initialized || initializing) {
            MvLog.warning { "MVSDK.initialize() called more than once, ignoring" }
            return
        }

        // The failure is reported synchronously and initializing stays false, so a later call with
        // a non-empty slug can still proceed.
        if (slug.isEmpty()) {
            MvLog.error { "Failed to initialize SDK, slug is empty" }
            listener.onInitialized(AdError("Failed to initialize SDK, slug is empty"))
            return
        }

        // Set before the component is built and the coroutine launched, so re-entrant calls hit
        // the guard above.
        initializing = true
        sdkComponent = sdkComponentFactory(context)

        // A fresh scope on ioDispatcher; no reference to it is kept, so nothing in this object
        // cancels it.
        CoroutineScope(ioDispatcher).launch(block = SdkInitCoroutine(slug, listener))
    }

    /**
     * Check consent status via the consent manager and present the consent dialog if required.
     *
     * Call this before the first ad request if the user has not yet been asked for consent.
     *
     * @param activity   The Activity used to present the consent dialog
     * @param onComplete Called when done; `false` if the SDK or the consent manager is not available
     */
    fun checkAndPresentConsentIfNeeded(
        activity: Activity,
        onComplete: (canRequestAds: Boolean) -> Unit,
    ) {
        // Checks only that the component was assigned, which is true as soon as initialize
        // accepted a slug, even while initialization is still running.
        if (!::sdkComponent.isInitialized) {
            MvLog.error { "MVSDK is not initialized. Call MVSDK.initialize() first." }
            onComplete(false)
            return
        }

        val consentManager = sdkComponent.consentManager.value
        // Without a CMP manager no consent flow can run, so the caller is told ads cannot be
        // requested.
        if (consentManager.cmpManager == null) {
            ConsentManager.warnNotInitialized()
            onComplete(false)
            return
        }

        // The routine runs in the consent manager's own scope and receives onComplete, so the
        // final canRequestAds value comes from the routine.
        consentManager.scope.launch(block = ConsentCheckRoutine(consentManager, onComplete, activity))
    }

    /**
     * Present the consent dialog unconditionally (e.g. for a settings "Privacy" button).
     *
     * @param activity   The Activity used to present the consent dialog
     * @param onComplete Called when done; `false` if the SDK or the consent manager is not available
     */
    fun presentConsentDialog(
        activity: Activity,
        onComplete: (canRequestAds: Boolean) -> Unit,
    ) {
        if (!::sdkComponent.isInitialized) {
            MvLog.error { "MVSDK is not initialized. Call MVSDK.initialize() first." }
            onComplete(false)
            return
        }

        val consentManager = sdkComponent.consentManager.value
        if (consentManager.cmpManager == null) {
            ConsentManager.warnNotInitialized()
            onComplete(false)
            return
        }

        // Same guards as checkAndPresentConsentIfNeeded, but the dialog routine is launched
        // without first checking consent status.
        consentManager.scope.launch(block = ConsentDialogRoutine(consentManager, onComplete, activity))
    }

    /**
     * Reset all stored consent data and mark consent as not completed.
     */
    fun resetConsent() {
        // Unlike the consent methods, an unassigned component returns here without logging.
        if (!::sdkComponent.isInitialized) return

        val consentManager = sdkComponent.consentManager.value
        // apply returns its non-null receiver, so the elvis branch runs only when cmpManager is
        // null.
        consentManager.cmpManager?.apply {
            resetConsentManagementData()
            // The stored completion flag is cleared together with the CMP data so both reflect the
            // reset.
            consentManager.preferences.setConsentCompleted(false)
        } ?: ConsentManager.warnNotInitialized()
    }

    /**
     * Set the SDK logging level.
     */
    fun setLogLevel(logLevel: LogLevel) {
        // Global: affects every MvLog call in the process.
        MvLog.level = logLevel
    }

    @VisibleForTesting
    internal fun resetForTesting() {
        initialized = false
        initializing = false
        // targeting is a singleton val, so its listeners survive between tests unless cleared
        // here.
        targeting.firstPartyData.clearListeners()
        // Component work is stopped only if initialize ever built a component.
        if (::sdkComponent.isInitialized) {
            sdkComponent.signalSource.value.scope.value.cancel()
            sdkComponent.beaconTransport.value.stop()
        }
    }
}
