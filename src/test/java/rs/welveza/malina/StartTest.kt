/*
 * Starts MainActivity with no printer rule and checks the login screen. It covers the date check
 * dialog and logins with right and wrong input from both buttons. It also covers the
 * administrator's entry into an empty database and a specification print that has no printer to
 * reach.
 */
package rs.welveza.malina

import android.app.AlertDialog
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The start, with no printer, and both logins. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Every failed login shows the same toast text, whichever button was used.
     */
    private fun assertToast() = assertEquals("Pogrešno korisničko ime ili lozinka", ShadowToast.getTextOfLatestToast())

    @Test
    fun opensOnLoginWithTimeCheckWhoseNoOpensDateSettings() {
        rule.onNodeWithText("Prijava").assertExists()
        // The dialog comes up on start and names today's date in dd.MM.yyyy form.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.contains(SimpleDateFormat("dd.MM.yyyy").format(Date())))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling the main looper lets the button's handler run and start its activity.
        shadowOf(Looper.getMainLooper()).idle()
        // Every started activity is read, so the check does not rest on which one was started
        // first.
        val started = generateSequence { shadowOf(rule.activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(started.toString(), Settings.ACTION_DATE_SETTINGS in started)
    }

    @Test
    fun purchasePointLogsInWithItsPassword() {
        seed()
        rule.login("OM1", "malina1")
        rule.onNodeWithText("Otkup maline").assertExists()
    }

    @Test
    fun purchasePointWithWrongPasswordOrNoIdStays() {
        seed()
        rule.login("OM1", "malina2")
        assertToast()
        ShadowToast.reset()
        // The toast was reset, so this one is known to come from the empty id.
        rule.login("", "malina1")
        assertToast()
        rule.onNodeWithText("Otkup maline").assertDoesNotExist()
    }

    @Test
    fun administratorLogsInAsStoredUserOnly() {
        seed()
        rule.login("admin", "wrong", "Administrator")
        assertToast()
        rule.onNodeWithText("Administracija").assertDoesNotExist()
        rule.login("admin", "admin123", "Administrator")
        rule.onNodeWithText("Administracija").assertExists()
    }

    @Test
    fun administratorGetsInWhileNoUserIsStoredSoTheFirstSyncCanRun() {
        // Nothing is seeded, so no user is stored and even an empty password gets in.
        rule.login("novi", "", "Administrator")
        rule.onNodeWithText("Administracija").assertExists()
    }

    @Test
    fun specificationOpensFromHomeAndItsPrintEndsInItsCatchWithNoPrinter() {
        seed()
        rule.login("OM1", "malina1")
        order("D1")
        rule.onNodeWithText("Specifikacija").performClick()
        // The print ends in the screen's catch, and the screen stays with D1 listed.
        rule.onNodeWithText("Štampaj specifikaciju").performClick()
        rule.onNodeWithText("1. Otkupni list broj D1", substring = true).assertExists()
    }
}
