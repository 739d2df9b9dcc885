/*
 * Read side of the stored consent state: the SharedPreferences the consent-management platform
 * writes its IAB keys into, and the SDK's own consent-completed flag.
 */
package consent

import android.content.SharedPreferences

interface ConsentStore {

    /** The preferences holding the IAB consent keys (IABTCF_*, IABGPP_*, IABUSPrivacy_String). */
    val sharedPreferences: SharedPreferences

    /** Records whether the consent flow has been completed. */
    fun setConsentCompleted(completed: Boolean)
}
