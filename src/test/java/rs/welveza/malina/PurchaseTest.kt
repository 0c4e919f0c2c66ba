/*
 * Runs the purchase point's screens after logging in as OM1. It covers the cooperative list and
 * its search, and the items screen with the point's documents and priced items. It also covers
 * cancelling and printing a document, weighing a new one, the price list and the printed-documents
 * list. Documents are written through order() before the screens read them. Printing goes to the
 * BondedPrinter rule, whose captured ZPL is searched as text.
 */
package rs.welveza.malina

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import rs.welveza.malina.database.OtkupnoMesto

/** What a purchase point does after its login. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    val rule = createAndroidComposeRule<MainActivity>()

    private val printer = BondedPrinter()

    /**
     * The printer rule wraps the compose rule, so the printer exists before MainActivity starts.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(printer).around(rule)

    private val milan = "Milan Jovanović Arilje, Glavna 1"

    @Before
    fun logIn() {
        seed()
        rule.login("OM1", "malina1")
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Gives a node's top edge in root coordinates, used to compare the on-screen order.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun cooperativesAreThePurchasePointsOwnAndAdditionalOnesFilteredBySearch() {
        click("Otkup")
        // OM1's own K1 and K2 appear together with K3, which comes through the additional link.
        listOf(milan, "Dragana Petrović Ivanjica, Cerova 5", "Zoran Nikolić Brekovo bb").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // Upper-case CEROVA still finds Dragana's address, so the match ignores case, and Milan's
        // row drops out.
        rule.onNodeWithText("Search").performTextReplacement("CEROVA")
        rule.onNodeWithText(milan).assertDoesNotExist()
        click("Dragana Petrović Ivanjica, Cerova 5")
        rule.onNodeWithText("Otkupni listovi i artikli").assertExists()
    }

    @Test
    fun itemsScreenListsThisPurchasePointsDocumentsAndPricedItemsEachFilteredByItsSearch() {
        order("D1")
        order("D2", item = "104", net = 4.0)
        // D3 belongs to OM2, so its 5.0 kg row must not show at OM1.
        order("D3", net = 5.0, buyer = OtkupnoMesto("OM2", "Otkupno mesto Brekovo", "", ""))
        click("Otkup")
        click(milan)
        listOf("Malina I klasa (9.0 kg)", "Kupina (4.0 kg)", "Malina I klasa", "Malina II klasa", "Kupina").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        rule.onNodeWithText("Malina I klasa (5.0 kg)").assertDoesNotExist()
        rule.onNodeWithText("Malina za sok").assertDoesNotExist()

        // kup hides the Malina document but not the Malina item, so each search filters only its
        // own list.
        rule.onNodeWithText("Pretraga otkupnih listova").performTextReplacement("kup")
        rule.onNodeWithText("Malina I klasa (9.0 kg)").assertDoesNotExist()
        rule.onNodeWithText("Malina I klasa").assertExists()
        rule.onNodeWithText("Pretraga artikala").performTextReplacement("ii")
        rule.onNodeWithText("Malina I klasa").assertDoesNotExist()
        rule.onNodeWithText("Kupina (4.0 kg)").assertExists()
        click("Malina II klasa")
        rule.onNodeWithText("Merenje").assertExists()
    }

    /**
     * Native graphics mode gives captureToImage real pixels, which the red check needs.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun stornoInTheDocumentsDialogMarksItCancelledAndRed() {
        order("D1")
        click("Otkup")
        click(milan)
        click("Malina I klasa (9.0 kg)")
        rule.onNodeWithText("D1").assertExists()
        rule.onNodeWithText("Gajbice ulaz: 2 G1").assertExists()
        click("Storno")
        // After Storno, D1's text is no longer shown, while the document row itself stays and
        // turns red.
        rule.onNodeWithText("D1").assertDoesNotExist()
        assertTrue(db().getAllOrderDocuments().single().otkupljivacStorno)
        val pixels = rule.onNodeWithText("Malina I klasa (9.0 kg)").captureToImage().toPixelMap()
        assertEquals(Color.Red, pixels[1, 1])
    }

    @Test
    fun printInTheDocumentsDialogOpensThatDocumentsPrintRoute() {
        order("D1")
        order("D2", net = 4.0)
        click("Otkup")
        click(milan)
        click("Malina I klasa (9.0 kg)")
        click("Štampaj")
        rule.onNodeWithText("1. Otkupni list broj D1", substring = true).assertExists()
        rule.onNodeWithText("D2", substring = true).assertDoesNotExist()
    }

    @Test
    fun weighingShowsTheNetAndSavesTheDocumentOnlyWithAnOutgoingCrateType() {
        click("Otkup")
        click(milan)
        click("Malina I klasa")
        rule.onNodeWithText("Bruto količina (kg)").performTextReplacement("10.5")
        rule.onNodeWithText("Gajbice ulaz").performTextReplacement("3")
        // Index 0 is the incoming crate picker, since both pickers are still unset.
        rule.onAllNodesWithText("Izaberite gajbicu")[0].performClick()
        click("G1 (500 g)")
        // Net is 10.5 − 3 × 0.5 kg for the G1 crates = 9.00.
        rule.onNodeWithText("9.00").assertExists()

        rule.onNodeWithText("Sačuvaj").performScrollTo().performClick()
        // With no outgoing crate type, the save is refused and nothing is stored.
        assertEquals("Neispravna količina ili tip gajbice", ShadowToast.getTextOfLatestToast())
        assertTrue(db().getAllOrderDocuments().isEmpty())

        // Only the outgoing picker is still unset, so this text now matches a single node.
        click("Izaberite gajbicu")
        click("G2 (1200 g)")
        rule.onNodeWithText("Sačuvaj").performScrollTo().performClick()
        rule.onNodeWithText("Malina I klasa (9.0 kg)").assertExists()
        val saved = db().getAllOrderDocuments().single()
        // The outgoing count was never typed and is stored as 0; only the type is required.
        assertEquals(listOf<Any>("OM1", "K1", "101", 10.5, 9.0, 3L, "G1", 0L, "G2"), saved.run {
            listOf(buyer, cooperative, item, gross, net, crateIn, crateInType, crateOut, crateOutType)
        })
    }

    @Test
    fun priceListFollowsPozicijaAndHidesZeroPrices() {
        click("Cenovnik")
        rule.onNodeWithText("350 RSD/kg").assertExists()
        // pozicija 1, 2 and 10, which the server sends in another order
        assertTrue(top("Kupina") < top("Malina I klasa"))
        assertTrue(top("Malina I klasa") < top("Malina II klasa"))
        rule.onNodeWithText("Malina za sok").assertDoesNotExist()
    }

    @Test
    fun aDocumentsPrintDialogLeadsToItsPrintRoute() {
        order("D1")
        order("D2")
        click("Odštampani otkupni listovi")
        rule.onNodeWithText("D1", substring = true).performClick()
        rule.onNodeWithText("Štampa otkupnog lista").assertExists()
        click("Štampaj")
        // Print closes the dialog and leaves the documents list for the print route.
        rule.onNodeWithText("Štampa otkupnog lista").assertDoesNotExist()
        rule.onNodeWithText("Otkupni listovi").assertDoesNotExist()
        rule.onNodeWithText("1. Otkupni list broj D1", substring = true).assertExists()
        rule.onNodeWithText("D2", substring = true).assertDoesNotExist()
        click("Štampaj specifikaciju")
        val zpl = printer.printed.toString(Charsets.UTF_8)
        // The specification printout holds D1's number field and nothing of D2.
        assertTrue(zpl, "^FD   D1^FS" in zpl)
        assertFalse("D2" in zpl)
    }
}
