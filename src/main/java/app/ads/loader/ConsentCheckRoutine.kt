/*
 * Consent routine launched by MVSDK.checkAndPresentConsentIfNeeded: on the main dispatcher it asks
 * the consent-management platform whether consent is needed, shows the dialog only then, records
 * completion and reports whether ads may be requested.
 */
package app.ads.loader

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

class ConsentCheckRoutine(
    private val consentManager: ConsentManager,
    private val onComplete: (Boolean) -> Unit,
    private val activity: Activity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        consentManager.runConsentFlow(activity, always = false, onComplete = onComplete)
}
