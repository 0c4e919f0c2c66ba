/*
 * Drives MainActivity as the administrator through the reports, the specification and the
 * settings. A printer rule captures what is sent to the printer, and the test reads those bytes as
 * ZPL text. Each test starts from seeded data and logs in with the stored admin's password. Orders
 * are written straight through DBHelper before the screens read them.
 */
package rs.welveza.malina

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import rs.welveza.malina.database.OtkupnoMesto

/** The administrator's reports and settings, and the specification's printout. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    private val printer = BondedPrinter()

    /**
     * The printer rule is the outer one, so the device is bonded and its socket stream is set
     * before the activity starts and connects.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(printer).around(compose)

    @Before
    fun logIn() {
        seed()
        compose.login("admin", "admin123", "Administrator")
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun plateNumberDialogAsksForANumberAndShowsItsTransportScreen() {
        click("Izveštaji")
        click("Pregled broja tableice")
        // With no number typed, only a toast appears.
        click("Potvrdi")
        assertEquals("Niste uneli broj tablice", ShadowToast.getTextOfLatestToast())
        click("Pregled broja tableice")
        compose.onNodeWithText("Broj tablice").performTextReplacement("UE-123-AB")
        click("Potvrdi")
        compose.onNodeWithText("Transportni list").assertExists()
        compose.onNodeWithText("UE-123-AB").assertExists()
    }

    @Test
    fun specificationListsAndPrintsTheNonCancelledDocumentsWithTheirTotals() {
        order("D1")
        // 0.002 kg is too small to change the shown 9.00 kg but still adds value: 0.002 × 350 ×
        // 1.08 = 0.756, shown as 0.76.
        order("D2", net = 0.002)
        order("D3", net = 5.0)
        // D3 is cancelled, so neither the list nor the printout may show it, and its 5 kg stays
        // out of the totals.
        db().Storno(db().getBuyerOrderByID("D3"))
        click("Izveštaji")
        click("Pregled reklama")
        compose.onNodeWithText("1. Otkupni list broj D1", substring = true).assertExists()
        compose.onNodeWithText("2. Otkupni list broj D2", substring = true).assertExists()
        compose.onNodeWithText("D3", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Kolicina: 9.00 kg").assertExists()
        // D1 gives 9 × 350 × 1.08 = 3402.00, and D1 with D2 gives 3402.76.
        compose.onNodeWithText("Ukupna vrednost sa pdv nadoknadom: 3402.76 rsd").assertExists()

        click("Štampaj specifikaciju")
        val zpl = printer.printed.toString(Charsets.UTF_8)
        // Each piece is also the assertion message, so a failure names the text that was missing.
        listOf(
            "^FD1. Otkupni list broj:^FS", "^FD   D1^FS", "iznos sa pdv nadoknadom 3402.00 rsd",
            "^FD2. Otkupni list broj:^FS", "iznos sa pdv nadoknadom 0.76 rsd",
            "Ukupna kolicina: 9.00 kg", "Ukupna vrednost sa pdv-om: 3402.76 rsd"
        ).forEach { assertTrue(it, it in zpl) }
        assertFalse("D3" in zpl)
    }

    @Test
    fun allDocumentsReportHasEveryPurchasePoints() {
        order("D1")
        order("D3", cooperative = "K3", buyer = OtkupnoMesto("OM2", "Otkupno mesto Brekovo", "", ""))
        click("Izveštaji")
        click("Pregled zahteva")
        compose.onNodeWithText("D1", substring = true).assertExists()
        // OM2's document is listed with K3's text under it, so this report is not limited to one
        // purchase point.
        compose.onNodeWithText("D3\n\nZoran Brekovo bb", substring = true).assertExists()
    }

    @Test
    fun settingsPlaceholderGoesBackWithEitherButton() {
        click("Podešavanja")
        compose.onNodeWithText("Sekcija još nije implementirana").assertExists()
        // There are two Nazad nodes. The first one is tried, then the screen is opened again to
        // try the second.
        compose.onAllNodesWithText("Nazad")[0].performClick()
        click("Podešavanja")
        compose.onAllNodesWithText("Nazad")[1].performClick()
        compose.onNodeWithText("Administracija").assertExists()
    }
}
