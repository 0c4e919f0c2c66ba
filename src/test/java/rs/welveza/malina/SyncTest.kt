/*
 * Runs both shift syncs and a failed sync from the administrator's menu against a local
 * SyncServer. Its URL reaches the app through the malina.sync.url system property. Each test seeds
 * the database, writes D1 and logs in as admin. The server answers with a copy of the shared data
 * in which K2 is gone and OM3 is added, and it records each upload.
 */
package rs.welveza.malina

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SyncServer

/** The administrator's syncs against the stand-in, on a free local port. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The stand-in's data, where K2 is no longer sent and OM3 is new.
    private val data = File.createTempFile("sync-data", ".json").apply {
        deleteOnExit()
        writeText(
            File("stubs/sync-data.json").readText()
                .replace(Regex(""".*"id_koop": "K2".*\n"""), "")
                .replace("""{"id_otkm": "OM2",""", """{"id_otkm": "OM3", "opis_otkm": "Kosjerić", "jmbg_otkm": "3", "pass": "malina3"}, {"id_otkm": "OM2",""")
        )
    }
    private val server = SyncServer(dataFile = data).start()

    @Before
    fun logIn() {
        // This is set before any sync is clicked.
        System.setProperty("malina.sync.url", server.url)
        seed()
        order("D1")
        compose.login("admin", "admin123", "Administrator")
    }

    @After
    fun stop() = server.stop()

    private fun sync(shift: Int) = compose.onNodeWithText(
        if (shift == 1) "Sinhronizacija, prva smena" else "Sinhronizacija, druga smena"
    ).performClick()

    /**
     * Takes the only upload, so a second upload fails the test. It lists admin, poslovna_jedinica
     * and smena, then the document ids.
     */
    private fun uploaded() = server.uploads.single().run {
        listOf(get("admin").asString, get("poslovna_jedinica").asString, get("smena").asString) +
            getAsJsonArray("otkupni_listovi").map { it.asJsonObject.get("documentId").asString }
    }

    @Test
    fun firstShiftUploadsTheDocumentsAndFillsTheTablesFromTheAnswer() {
        sync(1)
        // Waits up to 5000 ms until OM3 can log in, which shows that the answer has been stored.
        compose.waitUntil(5000) { db().checkOtkupnoMesto("OM3", "malina3").first }
        assertEquals(listOf("admin", "Otkupna stanica Arilje", "1", "D1"), uploaded())
        assertEquals("", db().getCooperativeById("K2").id_koop)
        // The first shift keeps the local documents, so D1 is still there after the upload.
        assertEquals(listOf("D1"), db().getAllOrderDocuments().map { it.documentId })

        // Back leads from the admin menu to the login form.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.login("OM3", "malina3")
        compose.onNodeWithText("Otkup maline").assertExists()
    }

    @Test
    fun secondShiftUploadsTheDocumentsAndLeavesANewDatabaseWithTheAnswerOnly() {
        sync(2)
        // No documents but filled crate types show that the database was made anew and then filled
        // from the answer.
        compose.waitUntil(5000) { db().getAllOrderDocuments().isEmpty() && db().getAllGajbice().isNotEmpty() }
        assertEquals(listOf("admin", "Otkupna stanica Arilje", "2", "D1"), uploaded())
        assertEquals(listOf("K1", "K3"), db().getCooperativesForBuyer(arilje).map { it.id_koop })
        assertEquals(true, db().checkOtkupnoMesto("OM3", "malina3").first)
    }

    @Test
    fun failedConnectionLeavesTheDataAsItWas() {
        // Stopping the server first makes the connection fail.
        server.stop()
        sync(1)
        // There is no state to wait for, so a fixed second gives the sync time to fail.
        Thread.sleep(1000)
        assertEquals("K2", db().getCooperativeById("K2").id_koop)
        assertEquals(false, db().checkOtkupnoMesto("OM3", "malina3").first)
        assertEquals(1, db().getAllOrderDocuments().size)
    }
}
