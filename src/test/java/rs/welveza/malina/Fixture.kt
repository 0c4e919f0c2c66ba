/*
 * Gives the tests their ways into the app. db() opens a fresh DBHelper on the app's database file
 * on every call. The data from stubs/sync-data.json is parsed once, and seed() stores it through
 * the sync writers. order() writes documents, login() fills the login form, and a rule bonds a
 * printer and captures what reaches it.
 */
package rs.welveza.malina

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PipedOutputStream
import java.util.UUID
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupnoMesto

// Test data: the sync stand-in's data file, stored through the app's own sync writers.
val context: Application get() = ApplicationProvider.getApplicationContext()

/**
 * It uses the same file name and version as the screens, so tests and screens share one database.
 */
fun db() = DBHelper(context, "malina.db", 2)

/**
 * As a top-level val, it is parsed on first use and then kept for the rest of the run.
 */
val serverData = db().deserializeDataFromServer(File("stubs/sync-data.json").readText())

/** OM1, whose password is malina1; K1 and K2 are its cooperatives, K3 comes through kooperanti_additional. */
val arilje = OtkupnoMesto("OM1", "Otkupno mesto Arilje", "1111111111111", "malina1")

/**
 * The writers drop rows that their list lacks, so calling seed again brings each table back to
 * this data.
 */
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
    // Fields are found by their label text, so these labels must match what the login screen
    // renders.
    onNodeWithText("Otkupno mesto").performTextReplacement(id)
    onNodeWithText("Lozinka").performTextReplacement(password)
    onNodeWithText(button).performClick()
}

/** The printer, bonded before MainActivity connects to it; [printed] is what reaches its socket. */
class BondedPrinter : TestRule {
    val printed = ByteArrayOutputStream()

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
            val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
            val device = adapter.getRemoteDevice("00:11:22:33:44:55")
            shadowOf(adapter).setBondedDevices(setOf(device))
            val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
            // Only the three-argument write is redirected into printed; this stream is never
            // connected to a pipe.
            shadowOf(socket).setOutputStream(object : PipedOutputStream() {
                override fun write(b: ByteArray, off: Int, len: Int) = printed.write(b, off, len)
            })
            // The test body runs only after the bond and the stream are in place.
            base.evaluate()
        }
    }
}
