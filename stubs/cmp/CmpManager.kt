/*
 * Plain stand-in for a consent-management platform. It asks the user with an ordinary
 * AlertDialog (Accept / Reject) and stores the answer under the IAB keys a CMP writes into the
 * app's SharedPreferences. The GPP string it stores is not a real encoded GPP string; it is a
 * simple readable one built from the answer ("standin~2~" followed by the US privacy string).
 */
package cmp

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences

class CmpManager(private val prefs: SharedPreferences) {

    /** Consent is needed while no answer is stored. */
    fun isConsentRequired(): Boolean = !prefs.contains(KEY_US_PRIVACY)

    /** True only after the user accepted; the answer is read back from the stored US privacy string. */
    fun canRequestAds(): Boolean = prefs.getString(KEY_US_PRIVACY, null) == US_PRIVACY_ACCEPTED

    /**
     * Shows the consent dialog on [activity] (call on the main thread). The answer is stored
     * before [onDone] receives true for Accept or false for Reject.
     */
    fun showConsentDialog(activity: Activity, onDone: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Privacy")
            .setMessage("We and our partners use data to show you personalised ads. Do you agree?")
            .setCancelable(false)
            .setPositiveButton("Accept") { _, _ ->
                storeAnswer(true)
                onDone(true)
            }
            .setNegativeButton("Reject") { _, _ ->
                storeAnswer(false)
                onDone(false)
            }
            .show()
    }

    /** Removes every key this stand-in writes, so consent is required again. */
    fun resetConsentManagementData() {
        prefs.edit().apply { ALL_KEYS.forEach { remove(it) } }.apply()
    }

    private fun storeAnswer(accepted: Boolean) {
        val usPrivacy = if (accepted) US_PRIVACY_ACCEPTED else US_PRIVACY_REJECTED
        prefs.edit()
            .putInt(KEY_GDPR_APPLIES, 1)
            .putString(KEY_GPP_VERSION, "1")
            .putString(KEY_GPP_SECTIONS, GPP_SECTION)
            .putString(KEY_GPP_SID, GPP_SECTION)
            .putString(KEY_GPP_STRING, "standin~$GPP_SECTION~$usPrivacy")
            .putString(KEY_US_PRIVACY, usPrivacy)
            .apply()
    }

    private companion object {
        const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
        const val KEY_GPP_VERSION = "IABGPP_HDR_Version"
        const val KEY_GPP_SECTIONS = "IABGPP_HDR_Sections"
        const val KEY_GPP_SID = "IABGPP_GppSID"
        const val KEY_GPP_STRING = "IABGPP_HDR_GppString"
        const val KEY_US_PRIVACY = "IABUSPrivacy_String"
        const val GPP_SECTION = "2"
        const val US_PRIVACY_ACCEPTED = "1YNN"
        const val US_PRIVACY_REJECTED = "1YYN"
        val ALL_KEYS = listOf(
            KEY_GDPR_APPLIES, KEY_GPP_VERSION, KEY_GPP_SECTIONS, KEY_GPP_SID, KEY_GPP_STRING,
            KEY_US_PRIVACY,
        )
    }
}
