/*
 * Persists the consent-completed flag in SharedPreferences and offers a helper that parses
 * delimited integer lists.
 */
package advertisingid

import android.content.SharedPreferences
import consent.ConsentStore

/**
 * Consent store backed by [SharedPreferences].
 */
class ConsentPreferences(override val sharedPreferences: SharedPreferences) : ConsentStore {

    /**
     * Sets the [CONSENT_MANAGER_COMPLETED] flag.
     */
    override fun setConsentCompleted(completed: Boolean) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putBoolean(CONSENT_MANAGER_COMPLETED, completed).apply()
    }

    companion object {

        const val CONSENT_MANAGER_COMPLETED = "CONSENT_MANAGER_COMPLETED"

        /** Parses a list of integers separated by "," or "_", skipping entries that are not numbers. */
        @JvmStatic
        fun parseList(raw: String?): List<Int> {
            // Null, empty or whitespace-only input returns an empty list without splitting.
            if (raw.isNullOrBlank()) return emptyList()
            // Example: "1, 2_x,3" splits into "1", " 2", "x" and "3", and after trimming gives [1,
            // 2, 3].
            return raw.split(",", "_").mapNotNull { it.trim().toIntOrNull() }
        }
    }
}
