/*
 * Consent routine launched by MVSDK.presentConsentDialog: on the main dispatcher it always shows
 * the consent-management platform's dialog, records completion and reports whether ads may be
 * requested.
 */
package app.ads.loader

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

class ConsentDialogRoutine(
    private val consentManager: ConsentManager,
    private val onComplete: (Boolean) -> Unit,
    private val activity: Activity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        consentManager.runConsentFlow(activity, always = true, onComplete = onComplete)
}
