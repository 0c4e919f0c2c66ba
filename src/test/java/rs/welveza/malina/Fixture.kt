package rs.welveza.malina

import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.File
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupnoMesto

// Test data: the sync stand-in's data file, stored through the app's own sync writers.
val context: Application get() = ApplicationProvider.getApplicationContext()

fun db() = DBHelper(context, "malina.db", 2)

val serverData = db().deserializeDataFromServer(File("stubs/sync-data.json").readText())

/** OM1, whose password is malina1; K1 and K2 are its cooperatives, K3 comes through kooperanti_additional. */
val arilje = OtkupnoMesto("OM1", "Otkupno mesto Arilje", "1111111111111", "malina1")

fun seed() = db().run {
    insertOrUpdateUsers(serverData.users)
    insertOrUpdateCenovnik(serverData.cenovnik)
    insertOrUpdateKooperanti(serverData.kooperanti)
    insertOrUpdateKooperantiAdditional(serverData.kooperanti_dodatna_otkupna_mesta)
    insertOrUpdateOtkupnaMesta(serverData.otkupna_mesta)
    insertOrUpdateGajbice(serverData.gajbice)
}

/** A document of 2 incoming and 2 outgoing G1 crates. */
fun order(documentId: String, cooperative: String = "K1", item: String = "101", net: Double = 9.0, buyer: OtkupnoMesto = arilje) =
    db().createOrder(context, buyer, cooperative, item, net + 1, net, 2, "G1", 2, "G1", documentId)

fun ComposeTestRule.login(id: String, password: String, button: String = "Prijava") {
    onNodeWithText("Otkupno mesto").performTextReplacement(id)
    onNodeWithText("Lozinka").performTextReplacement(password)
    onNodeWithText(button).performClick()
}
