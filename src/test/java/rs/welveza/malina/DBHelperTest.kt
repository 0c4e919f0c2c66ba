/*
 * Checks DBHelper directly, with no screen. Documents written by order() are read back field by
 * field. The sync writers replace each table's rows with the list they are given. Reads leave an
 * open write transaction alone.
 */
package rs.welveza.malina

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.welveza.malina.database.Artikal
import rs.welveza.malina.database.DodatnaOtkupnaMesta
import rs.welveza.malina.database.Gajbica
import rs.welveza.malina.database.Kooperant
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.database.User

/** The database rules that the screens rest on, through DBHelper. */
@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    @Before
    fun fill() = seed()

    @Test
    fun createdOrderIsReadBackByEveryQueryAndStornoCancelsIt() {
        order("D1", net = 9.5)
        order("D2", cooperative = "K3", buyer = OtkupnoMesto("OM2", "Brekovo", "", ""))
        // K1's documents at OM1 are only D1; D2 belongs to K3 at OM2.
        val d1 = db().getCooperativeOrderDocuments("K1", "OM1").single()
        assertEquals(
            listOf<Any>("D1", "OM1", "Otkupno mesto Arilje", "K1", "Milan", "0101970780011", "RPG-001", "101", "Malina I klasa", 350.0, "kg", 10.5, 9.5, 2L, "G1", 2L, "G1", false),
            d1.run {
                listOf(documentId, buyer, buyerName, cooperative, cooperativeName, cooperativeJMBG, cooperativeRPG, item, itemName,
                    itemPrice, itemUnit, gross, net, crateIn, crateInType, crateOut, crateOutType, otkupljivacStorno)
            }
        )
        assertEquals(listOf(d1), db().getBuyerOrderDocuments("OM1"))
        // D1 and D2 come back in the order they were written.
        assertEquals(listOf("D1", "D2"), db().getAllOrderDocuments().map { it.documentId })

        // Storno reports success, and a fresh query then reads the flag as true.
        assertTrue(db().Storno(d1))
        assertTrue(db().getBuyerOrderByID("D1").otkupljivacStorno)
    }

    @Test
    fun syncWritersUpdateRowsAndDropThoseTheListNoLongerHas() = db().run {
        insertOrUpdateUsers(listOf(User(1, "admin", "novo", "admin", "Stanica")))
        insertOrUpdateCenovnik(listOf(Artikal("102", "Malina II klasa", "kg", "260", "8", "1")))
        insertOrUpdateKooperanti(listOf(Kooperant("K1", "OM2", "Milan", "Jovanović", "", "Arilje", "")))
        insertOrUpdateKooperantiAdditional(listOf(DodatnaOtkupnaMesta("K1", "OM1")))
        insertOrUpdateOtkupnaMesta(listOf(OtkupnoMesto("OM1", "Arilje", "", "novo")))
        insertOrUpdateGajbice(listOf(Gajbica("G2", "Drvena", "1100")))

        assertEquals(listOf(User(1, "admin", "novo", "admin", "Stanica")), getAllUsers())
        assertEquals(listOf("260"), getPriceList().map { it.cena_art })
        // K1 now belongs to OM2, yet OM1 still gets it through the additional link, while K2 is
        // gone because the new list lacks it.
        assertEquals(listOf("OM2"), getCooperativesForBuyer(OtkupnoMesto("OM1", "", "", "")).map { it.id_otkm })
        // A missing cooperative comes back as an object with an empty id, not as null.
        assertEquals("", getCooperativeById("K2").id_koop)
        // OM2 is absent from the new list, so its old password no longer logs in.
        assertEquals(listOf(true, false), listOf(checkOtkupnoMesto("OM1", "novo").first, checkOtkupnoMesto("OM2", "malina2").first))
        assertEquals(listOf(Gajbica("G2", "Drvena", "1100")), getAllGajbice())
    }

    /** The administrator's screen reads from the helper that its sync writes on. */
    @Test
    fun readingUsersAndOrdersLeavesTheSyncsTransactionOnTheHelperOpen() = db().run {
        // The reads in between use this same helper and must leave its transaction open, because
        // the commit below and the fresh helper's read of G2 depend on it.
        val sync = writableDatabase
        sync.beginTransaction()
        insertOrUpdateGajbice(listOf(Gajbica("G2", "Drvena", "1100")))
        getAllUsers()
        getAllOrderDocuments()
        sync.setTransactionSuccessful()
        sync.endTransaction()
        assertEquals(listOf(Gajbica("G2", "Drvena", "1100")), db().getAllGajbice())
    }
}
