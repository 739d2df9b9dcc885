/*
 * The consent entry points run through ConsentManager and the CMP stand-in, and the stored
 * consent reaches the regs of the next bid request.
 */
package com.evvirex.sdk

import advertisingid.ConsentPreferences
import android.content.Context
import android.content.DialogInterface
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Each test works against the consent SharedPreferences and the bid request's regs object.
 */
class ConsentTest : SdkTestBase() {

    /** Runs one consent call; [answer] is the dialog button tapped, null when no dialog may show. */
    private fun consent(present: Boolean = false, answer: Int? = null): Boolean {
        // Clearing the shadow makes getLatestAlertDialog refer only to a dialog this call shows,
        // which the null check below relies on.
        ShadowAlertDialog.reset()
        var result: Boolean? = null
        if (present) MVSDK.presentConsentDialog(activity) { result = it }
        else MVSDK.checkAndPresentConsentIfNeeded(activity) { result = it }
        if (answer != null) {
            // The button is clicked only once the dialog is showing; answer is a DialogInterface
            // button constant.
            waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick()
        }
        waitFor { result != null }
        // With no answer expected, the call must finish without any dialog having appeared.
        if (answer == null) assertNull(ShadowAlertDialog.getLatestAlertDialog())
        return result!!
    }

    /**
     * Loading a banner sends a bid request; its ortb.regs object is what the stored consent
     * produced.
     */
    private fun nextRegs(): JSONObject {
        loadBanner(BannerAdUnitParams("banner-main", 320, 50))
        return lastOrtb().getJSONObject("regs")
    }

    @Test
    fun checkAsksOnceThenRemembersUntilReset() {
        assertNull(initialize())
        assertTrue(consent(answer = DialogInterface.BUTTON_POSITIVE))
        val regs = nextRegs()
        assertEquals(1, regs.getJSONObject("ext").getInt("gdpr"))
        assertEquals("1YNN", regs.getJSONObject("ext").getString("us_privacy"))
        assertEquals("standin~2~1YNN", regs.getString("gpp"))
        assertEquals(2, regs.getJSONArray("gpp_sid").getInt(0))
        // A second check after an accepted dialog returns true without showing a dialog.
        assertTrue(consent())
        MVSDK.resetConsent()
        // Reset clears the CMP data and the completion flag, so regs carries no gdpr or us_privacy.
        assertFalse(nextRegs().has("ext"))
        assertFalse(consent(answer = DialogInterface.BUTTON_NEGATIVE))
        // After a refusal the US privacy string differs from the accepted "1YNN" only in its third
        // character, the opt-out flag.
        assertEquals("1YYN", nextRegs().getJSONObject("ext").getString("us_privacy"))
    }

    @Test
    fun presentAlwaysShowsTheDialog() {
        assertNull(initialize())
        assertTrue(consent(answer = DialogInterface.BUTTON_POSITIVE))
        // presentConsentDialog shows the dialog even though consent was already given, and the
        // refusal makes the result false.
        assertFalse(consent(present = true, answer = DialogInterface.BUTTON_NEGATIVE))
    }

    @Test
    fun gdprComesFromTheCmpKeyOrTheCompletionFlag() {
        assertNull(initialize())
        assertFalse(nextRegs().has("ext"))
        // This is the app's default SharedPreferences file name; commit writes synchronously, so
        // the next bid request sees the change.
        val prefs = activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(ConsentPreferences.CONSENT_MANAGER_COMPLETED, true).commit()
        // With only the completion flag set, and no other consent data written, gdpr is 0.
        assertEquals(0, nextRegs().getJSONObject("ext").getInt("gdpr"))
        prefs.edit().putString("IABGPP_GppSID", "2_x,7").commit()
        // The entry "2_x" is read as section 2, so the list becomes [2,7].
        assertEquals("[2,7]", nextRegs().getJSONArray("gpp_sid").toString())
    }
}
