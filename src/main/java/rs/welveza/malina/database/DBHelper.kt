/*
 * Keeps a local SQLite copy of server reference data (users, price list, cooperants, purchase
 * points, crate types) and records purchase documents in the orders table. getDataFromServer posts
 * a JSON body with OkHttp, decodes the reply with Gson into ServerDataResponse, and hands each
 * list to its insertOrUpdate method. Each of those methods makes its table match the list: keys
 * already present are updated, new keys are inserted, and rows whose key is absent are removed.
 * The read methods map cursor rows into User, Artikal, Kooperant, OtkupnoMesto, Gajbica and
 * OtkupniList objects, and return an object of empty strings, -1 or 0 when nothing matches.
 * createOrder copies cooperant and article details into a new orders row, which Storno later flags
 * by its documentId; apart from recreateDatabase, which builds its own helper, the database work
 * goes through the connection this helper opens on demand.
 */
package rs.welveza.malina.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import java.io.IOException

/**
 * SQLiteOpenHelper for the given file name and schema version; the null factory selects the
 * platform's default cursor factory. The file is opened lazily on the first readableDatabase or
 * writableDatabase access, and that is when onCreate or onUpgrade runs.
 */
class DBHelper(context: Context, dbName: String, version: Int) : SQLiteOpenHelper(context, dbName, null, version) {

    /**
     * Runs when the database file has no schema yet, creating all eight tables; onUpgrade also
     * calls it after dropping them. CREATE TABLE IF NOT EXISTS keeps a second call from failing on
     * a table that still exists.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // users has no primary key: id is a plain integer column, and insertOrUpdateUsers matches
        // rows by username. The UNIQUE pair (username, name) only rejects a second row with both
        // values equal. salt is the only nullable column, and the insert statement below leaves it
        // NULL.
        val CREATE_USER_TABLE = """
            CREATE TABLE IF NOT EXISTS users (
                id INTEGER NOT NUll ,
                username TEXT NOT NULL,
                password TEXT NOT NULL,
                role TEXT NOT NULL,
                salt TEXT ,
                name TEXT NOT NULL,
                UNIQUE(username, name)
);
   """.trimIndent()

        db.execSQL(CREATE_USER_TABLE)

        // cenovnik rows are matched by id_art in the sync, but only naziv_art is declared unique.
        // Two articles with different ids cannot share a name; an insert that breaks this throws
        // and rolls back the whole insertOrUpdateCenovnik batch. pozicija has INTEGER affinity, so
        // numeric text bound as a string is stored as an integer, and getPriceList then sorts 10
        // after 9 rather than after 1.
        val CREATE_CENOVNIK_TABLE = """
            CREATE TABLE IF NOT EXISTS cenovnik (
                id_art TEXT NOT NULL,
                naziv_art TEXT NOT NULL,
                jm_art TEXT NOT NULL,
                cena_art TEXT ,
                pdv_st_art TEXT ,
                pozicija INTEGER,
                
                UNIQUE(naziv_art)
);
   """.trimIndent()

        db.execSQL(CREATE_CENOVNIK_TABLE)

        // kooperanti declares no key; one row per id_koop is kept only by the select-then-update
        // logic in insertOrUpdateKooperanti. id_otkm is the purchase point the cooperant belongs
        // to directly.
        val CREATE_KOOPERANTI_TABLE = """
            CREATE TABLE IF NOT EXISTS kooperanti (
            
            id_koop TEXT NOT NULL,
            id_otkm TEXT NOT NULL,
            ime_koop TEXT NOT NULL,
            prez_koop TEXT NOT NULL,
            jmbg_koop TEXT NOT NULL,
            adr_koop TEXT NOT NULL,
            rpg TEXT NOT NULL
            
);
   """.trimIndent()

        db.execSQL(CREATE_KOOPERANTI_TABLE)

        // kooperanti_additional links a cooperant to further purchase points beyond its own
        // id_otkm, one row per pair, and has no unique constraint; getCooperativesForBuyer joins
        // it on id_koop.
        val CREATE_KOOPERANTI_ADDITIONAL_TABLE = """
            CREATE TABLE IF NOT EXISTS kooperanti_additional (
            
            id_koop TEXT NOT NULL,
            id_otkm TEXT NOT NULL
           
            
);
   """.trimIndent()

        db.execSQL(CREATE_KOOPERANTI_ADDITIONAL_TABLE)

        // otkupna_mesta stores purchase points together with the pass value that checkOtkupnoMesto
        // compares against.
        val CREATE_OTKUPNA_MESTA_TABLE = """
            CREATE TABLE IF NOT EXISTS otkupna_mesta (

          
            id_otkm TEXT NOT NULL,
            opis_otkm TEXT NOT NULL,
            jmbg_otkm TEXT NOT NULL,
            pass TEXT NOT NULL
           
            
);
   """.trimIndent()

        db.execSQL(CREATE_OTKUPNA_MESTA_TABLE)

        // gajbice holds crate types; every column, masa included, is declared TEXT.
        val CREATE_GAJBICE_TABLE = """CREATE TABLE IF NOT EXISTS gajbice (
id    TEXT NOT NULL ,
naziv TEXT NOT NULL,
masa  TEXT NOT NULL
);"""
        db.execSQL(CREATE_GAJBICE_TABLE)

        // orders stores each purchase document as one flat row, with cooperant, item and buyer
        // details copied in at creation, so later syncs of the reference tables leave existing
        // rows as they were. id is an autoincrement row id; documentId is supplied by the caller
        // and unique, so a repeated documentId makes createOrder fail. NUMERIC(10,2) is only a
        // type name to SQLite: values get numeric affinity, and no precision or scale is enforced.
        // storno holds 0 or 1.
        val CREATE_ORDER_TABLE = """
            CREATE TABLE IF NOT EXISTS orders (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                documentId TEXT NOT NULL,
                item TEXT NOT NULL,
                itemName TEXT NOT NULL,
                itemPrice NUMERIC(10,2) NOT NULL,
                itemUnit TEXT NOT NULL,
                pdf TEXT NOT NULL,
                cooperative TEXT NOT NULL,
                cooperativeName TEXT NOT NULL,
                cooperativeJMBG TEXT NOT NULL,
                cooperativeRPG TEXT NOT NULL,
                buyer TEXT NOT NULL,
                buyerName TEXT NOT NULL,
                gross NUMERIC(10, 2) NOT NULL,
                net NUMERIC(10, 2) NOT NULL,
                crateIn INTEGER NOT NULL,
                crateInType TEXT NOT NULL,
                crateOut INTEGER NOT NULL,
                crateOutType TEXT NOT NULL,
                dateTime TEXT NOT NULL,
                storno INTEGER NOT NULL DEFAULT 0,  
                UNIQUE(documentId)
);
   """.trimIndent()
        db.execSQL(CREATE_ORDER_TABLE)

        // settings is a name/value store with at most one row per name.
        val CREATE_SETTINGS_TABLE = """
            CREATE TABLE IF NOT EXISTS settings (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                value TEXT NOT NULL,   
                UNIQUE(name)
);
   """.trimIndent()
        db.execSQL(CREATE_SETTINGS_TABLE)
    }

    /**
     * Any version change upward drops every table, orders and settings included, and rebuilds them
     * empty, so locally created documents are lost. The reference tables are refilled only by a
     * later run of the insertOrUpdate methods.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS users")
        db.execSQL("DROP TABLE IF EXISTS cenovnik")
        db.execSQL("DROP TABLE IF EXISTS kooperanti")
        db.execSQL("DROP TABLE IF EXISTS kooperanti_additional")
        db.execSQL("DROP TABLE IF EXISTS otkupna_mesta")
        db.execSQL("DROP TABLE IF EXISTS gajbice")
        db.execSQL("DROP TABLE IF EXISTS settings")
        db.execSQL("DROP TABLE IF EXISTS orders")
        onCreate(db)
    }

    /**
     * Makes users match the server list inside one transaction. For each user a lookup by username
     * chooses UPDATE or INSERT, then every row whose username is not in the list is deleted. Any
     * exception skips setTransactionSuccessful, so endTransaction rolls back every change. If the
     * list names the same username twice, the first occurrence inserts and the second updates that
     * row, so the later entry wins.
     */
    fun insertOrUpdateUsers(users: List<User>) {
        // The first writableDatabase access opens or creates the file, which can run onCreate or
        // onUpgrade before the transaction starts.
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Both statements are compiled once and reused for every user; clearBindings before
            // each use drops the values left from the previous row. bindString does not accept
            // null, so every bound field has to hold a string.
            val insertStmt = db.compileStatement(
                "INSERT INTO users (id, username, password, role, name) VALUES (?, ?, ?, ?, ?)"
            )
            val updateStmt = db.compileStatement(
                "UPDATE users SET username = ?, password = ?, role = ?, name = ? WHERE username = ?"
            )

            // The distinct server usernames; their count sets how many placeholders the final
            // DELETE gets.
            val usernames = users.map { it.username }.toHashSet()

            for (user in users) {
                // The existence check runs inside the same transaction, so a user inserted earlier
                // in this loop is already visible here.
                val cursor = db.rawQuery("SELECT username FROM users WHERE username = ?", arrayOf(user.username))
                if (cursor.moveToFirst()) {
                    // Update existing user
                    updateStmt.clearBindings()
                    // username is bound both as the new value and as the WHERE key, so it never
                    // changes. id is not in the UPDATE, so an existing row keeps its old id even
                    // if the server sends a different one.
                    updateStmt.bindString(1, user.username)
                    updateStmt.bindString(2, user.password)
                    updateStmt.bindString(3, user.role)
                    updateStmt.bindString(4, user.name)
                    updateStmt.bindString(5, user.username)
                    updateStmt.execute()
                } else {
                    // Insert new user
                    insertStmt.clearBindings()
                    // id comes from the server object; salt is not bound and stays NULL.
                    insertStmt.bindLong(1, user.id.toLong())
                    insertStmt.bindString(2, user.username)
                    insertStmt.bindString(3, user.password)
                    insertStmt.bindString(4, user.role)
                    insertStmt.bindString(5, user.name)
                    insertStmt.execute()
                }
                cursor.close()
            }

            // Delete users that are not in the list from the server but exist in the SQLite database
            val placeholders = usernames.joinToString(separator = ",") { "?" }
            val sql = "DELETE FROM users WHERE username NOT IN ($placeholders)"
            db.execSQL(sql, usernames.toTypedArray())

            // Reached only when every statement above succeeded; endTransaction commits only after
            // this call.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Applies the same pattern to the price list, keyed by id_art. A row with that id is updated,
     * otherwise one is inserted, then rows whose id_art is not in the list are deleted, all in one
     * transaction.
     */
    fun insertOrUpdateCenovnik(cenovnik: List<Artikal>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val insertStmt = db.compileStatement(
                "INSERT INTO cenovnik (id_art, naziv_art, jm_art, cena_art, pdv_st_art, pozicija) VALUES (?, ?, ?, ?, ?, ?)"
            )
            val updateStmt = db.compileStatement(
                "UPDATE cenovnik SET naziv_art = ?, jm_art = ?, cena_art = ?, pdv_st_art = ?, pozicija = ? WHERE id_art = ?"
            )

            // The distinct article ids from the server list, bound as the arguments of the NOT IN
            // delete.
            val artikalIds = cenovnik.map { it.id_art }.toHashSet()

            for (artikal in cenovnik) {
                val cursor = db.rawQuery("SELECT id_art FROM cenovnik WHERE id_art = ?", arrayOf(artikal.id_art))
                if (cursor.moveToFirst()) {
                    // Update existing artikal
                    updateStmt.clearBindings()
                    // The update sets every column except id_art, which stays the lookup key bound
                    // as the sixth argument.
                    updateStmt.bindString(1, artikal.naziv_art)
                    updateStmt.bindString(2, artikal.jm_art)
                    updateStmt.bindString(3, artikal.cena_art)
                    updateStmt.bindString(4, artikal.pdv_st_art)
                    // pozicija arrives as a string but goes into an INTEGER column, where numeric
                    // text such as "12" is stored as the integer 12.
                    updateStmt.bindString(5, artikal.pozicija)
                    updateStmt.bindString(6, artikal.id_art)
                    updateStmt.execute()
                } else {
                    // Insert new artikal
                    insertStmt.clearBindings()
                    insertStmt.bindString(1, artikal.id_art)
                    insertStmt.bindString(2, artikal.naziv_art)
                    insertStmt.bindString(3, artikal.jm_art)
                    insertStmt.bindString(4, artikal.cena_art)
                    insertStmt.bindString(5, artikal.pdv_st_art)
                    insertStmt.bindString(6, artikal.pozicija)
                    insertStmt.execute()
                }
                cursor.close()
            }

            // Delete artikal that are not in the list from the server but exist in the SQLite database
            val placeholders = artikalIds.joinToString(separator = ",") { "?" }
            val sql = "DELETE FROM cenovnik WHERE id_art NOT IN ($placeholders)"
            db.execSQL(sql, artikalIds.toTypedArray())

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Mirrors the other upserts for cooperants keyed by id_koop, but removes stale rows
     * differently. After the upsert loop it reads every id_koop back, keeps those missing from the
     * server list and deletes them in chunks, so no single DELETE carries more bound arguments
     * than one chunk.
     */
    fun insertOrUpdateKooperanti(kooperanti: List<Kooperant>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val insertStmt = db.compileStatement(
                "INSERT INTO kooperanti (id_koop, id_otkm, ime_koop, prez_koop, jmbg_koop, adr_koop, rpg) VALUES (?, ?, ?, ?, ?, ?, ?)"
            )
            val updateStmt = db.compileStatement(
                "UPDATE kooperanti SET id_otkm = ?, ime_koop = ?, prez_koop = ?, jmbg_koop = ?, adr_koop = ?, rpg = ? WHERE id_koop = ?"
            )

            // A hash set, so each membership test in the filter below is a constant-time lookup.
            val kooperantIds = kooperanti.map { it.id_koop }.toHashSet()

            for (kooperant in kooperanti) {
                val cursor = db.rawQuery("SELECT id_koop FROM kooperanti WHERE id_koop = ?", arrayOf(kooperant.id_koop))
                if (cursor.moveToFirst()) {
                    // Update existing kooperant
                    updateStmt.clearBindings()
                    // id_otkm is among the updated columns, so a sync can move a cooperant to
                    // another purchase point.
                    updateStmt.bindString(1, kooperant.id_otkm)
                    updateStmt.bindString(2, kooperant.ime_koop)
                    updateStmt.bindString(3, kooperant.prez_koop)
                    updateStmt.bindString(4, kooperant.jmbg_koop)
                    updateStmt.bindString(5, kooperant.adr_koop)
                    updateStmt.bindString(6, kooperant.rpg)
                    updateStmt.bindString(7, kooperant.id_koop)
                    updateStmt.execute()
                } else {
                    // Insert new kooperant
                    insertStmt.clearBindings()
                    insertStmt.bindString(1, kooperant.id_koop)
                    insertStmt.bindString(2, kooperant.id_otkm)
                    insertStmt.bindString(3, kooperant.ime_koop)
                    insertStmt.bindString(4, kooperant.prez_koop)
                    insertStmt.bindString(5, kooperant.jmbg_koop)
                    insertStmt.bindString(6, kooperant.adr_koop)
                    insertStmt.bindString(7, kooperant.rpg)
                    insertStmt.execute()
                }
                cursor.close()
            }

            // Delete kooperanti that are not in the list from the server but exist in the SQLite database
            val existingIds = mutableListOf<String>()
            val cursor = db.rawQuery("SELECT id_koop FROM kooperanti", null)
            if (cursor.moveToFirst()) {
                do {
                    val idKoop = cursor.getString(0)
                    existingIds.add(idKoop)
                } while (cursor.moveToNext())
            }
            cursor.close()

            // With an empty server list every existing id is stale, so the chunked deletes clear
            // the whole table.
            val idsToDelete = existingIds.filterNot { kooperantIds.contains(it) }
            val chunkSize = 999 // SQLite has a limit on the number of bound arguments
            // For example, 2500 stale ids give chunks of 999, 999 and 502, so three DELETE
            // statements run with that many placeholders each.
            val chunks = idsToDelete.chunked(chunkSize)

            // An empty idsToDelete yields no chunks, so no DELETE runs when nothing is stale.
            for (chunk in chunks) {
                val placeholders = chunk.joinToString(separator = ",") { "?" }
                val sql = "DELETE FROM kooperanti WHERE id_koop IN ($placeholders)"
                db.execSQL(sql, chunk.toTypedArray())
            }

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Replaces the whole kooperanti_additional table with the given pairs: all rows are deleted,
     * then each pair is inserted. It runs outside any transaction, so the delete and each insert
     * commit on their own, and a reader can see the table empty or partly filled in between.
     */
    fun insertOrUpdateKooperantiAdditional(dodatnaOtkupnaMestaList: List<DodatnaOtkupnaMesta>) {
        val db = writableDatabase
        db.delete("kooperanti_additional", null, null)  // Clear existing data

        dodatnaOtkupnaMestaList.forEach { dodatnaOtkupnaMesta ->
            val values = ContentValues().apply {
                put("id_koop", dodatnaOtkupnaMesta.id_koop)
                put("id_otkm", dodatnaOtkupnaMesta.id_otkm)
            }
            // The table declares no unique key, so the REPLACE policy never finds a conflict and
            // each pair is appended; a pair listed twice is stored twice.
            db.insertWithOnConflict("kooperanti_additional", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Upserts purchase points keyed by id_otkm, then removes stale ones with the same read-back
     * and chunked delete as insertOrUpdateKooperanti, all inside one transaction.
     */
    fun insertOrUpdateOtkupnaMesta(otkupnaMesta: List<OtkupnoMesto>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val insertStmt = db.compileStatement(
                "INSERT INTO otkupna_mesta (id_otkm, opis_otkm, jmbg_otkm, pass) VALUES (?, ?, ?, ?)"
            )
            val updateStmt = db.compileStatement(
                "UPDATE otkupna_mesta SET opis_otkm = ?, jmbg_otkm = ?, pass = ? WHERE id_otkm = ?"
            )

            val otkupnoMestoIds = otkupnaMesta.map { it.id_otkm }.toHashSet()

            for (otkupnoMesto in otkupnaMesta) {
                val cursor = db.rawQuery("SELECT id_otkm FROM otkupna_mesta WHERE id_otkm = ?", arrayOf(otkupnoMesto.id_otkm))
                if (cursor.moveToFirst()) {
                    // Update existing otkupnoMesto
                    updateStmt.clearBindings()
                    // pass is overwritten with the server value on every sync, and
                    // checkOtkupnoMesto compares against the stored value at the next login.
                    updateStmt.bindString(1, otkupnoMesto.opis_otkm)
                    updateStmt.bindString(2, otkupnoMesto.jmbg_otkm)
                    updateStmt.bindString(3, otkupnoMesto.pass)
                    updateStmt.bindString(4, otkupnoMesto.id_otkm)
                    updateStmt.execute()
                } else {
                    // Insert new otkupnoMesto
                    insertStmt.clearBindings()
                    insertStmt.bindString(1, otkupnoMesto.id_otkm)
                    insertStmt.bindString(2, otkupnoMesto.opis_otkm)
                    insertStmt.bindString(3, otkupnoMesto.jmbg_otkm)
                    insertStmt.bindString(4, otkupnoMesto.pass)
                    insertStmt.execute()
                }
                cursor.close()
            }

            // Delete otkupna mesta that are not in the list from the server but exist in the SQLite database
            val existingIds = mutableListOf<String>()
            val cursor = db.rawQuery("SELECT id_otkm FROM otkupna_mesta", null)
            if (cursor.moveToFirst()) {
                do {
                    val idOtkm = cursor.getString(0)
                    existingIds.add(idOtkm)
                } while (cursor.moveToNext())
            }
            cursor.close()

            val idsToDelete = existingIds.filterNot { otkupnoMestoIds.contains(it) }
            val chunkSize = 999 // SQLite has a limit on the number of bound arguments
            val chunks = idsToDelete.chunked(chunkSize)

            for (chunk in chunks) {
                val placeholders = chunk.joinToString(separator = ",") { "?" }
                val sql = "DELETE FROM otkupna_mesta WHERE id_otkm IN ($placeholders)"
                db.execSQL(sql, chunk.toTypedArray())
            }

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Upserts crate types keyed by id and deletes those whose id is not in the list, using one NOT
     * IN statement as the users and price-list methods do.
     */
    fun insertOrUpdateGajbice(gajbice: List<Gajbica>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val insertStmt = db.compileStatement(
                "INSERT INTO gajbice (id, naziv, masa) VALUES (?, ?, ?)"
            )
            val updateStmt = db.compileStatement(
                "UPDATE gajbice SET id = ?, naziv = ?, masa = ? WHERE id = ?"
            )

            val gajbiceIds = gajbice.map { it.id }.toHashSet()

            for (gajbica in gajbice) {
                val cursor = db.rawQuery("SELECT id FROM gajbice WHERE id = ?", arrayOf(gajbica.id))
                if (cursor.moveToFirst()) {
                    // Update existing gajbica
                    updateStmt.clearBindings()
                    // The first binding sets id to the same value it is matched on through the
                    // fourth, so the id itself never changes.
                    updateStmt.bindString(1, gajbica.id)
                    updateStmt.bindString(2, gajbica.naziv)
                    updateStmt.bindString(3, gajbica.masa)
                    updateStmt.bindString(4, gajbica.id)
                    updateStmt.execute()
                } else {
                    // Insert new gajbica
                    insertStmt.clearBindings()
                    insertStmt.bindString(1, gajbica.id)
                    insertStmt.bindString(2, gajbica.naziv)
                    insertStmt.bindString(3, gajbica.masa)
                    insertStmt.execute()
                }
                cursor.close()
            }

            // Delete gajbice that are not in the list from the server but exist in the SQLite database
            val placeholders = gajbiceIds.joinToString(separator = ",") { "?" }
            val sql = "DELETE FROM gajbice WHERE id NOT IN ($placeholders)"
            db.execSQL(sql, gajbiceIds.toTypedArray())

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns 16 random bytes drawn from a new SecureRandom instance, so each call produces an
     * independent value.
     */
    fun generateSalt(): ByteArray {
        val random = SecureRandom()
        val salt = ByteArray(16)
        random.nextBytes(salt)
        return salt
    }

    /**
     * Looks up a row whose username and stored password both equal the given strings exactly. It
     * returns true with that row as a User, or false with a placeholder User whose id is -1 and
     * whose strings are empty. When several rows match, only the first one returned is used.
     */
    fun checkUser(username: String, password: String, role: String): Pair<Boolean, User> {
        val db = readableDatabase
        var user = User(-1, "", "", "", "")

        // Fetch the user by username and password
        val cursor: Cursor = db.rawQuery(
            "SELECT * FROM users WHERE username = ? AND password = ?",
            arrayOf(username, password)
        )

        // moveToFirst is true only if at least one row matched; its result is both the returned
        // flag and the guard for reading the columns.
        val exists = cursor.moveToFirst()

        if (exists) {
            // If user exists, fetch the user's details
            val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
            val username = cursor.getString(cursor.getColumnIndexOrThrow("username"))
            val storedPassword = cursor.getString(cursor.getColumnIndexOrThrow("password"))
            val role = cursor.getString(cursor.getColumnIndexOrThrow("role"))
            val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))

            user = User(id , username, storedPassword, role,name)
        }

        cursor.close()
        return Pair(exists, user)
    }

    /**
     * Authenticates a purchase point by id and pass. An empty id returns false at once, without a
     * query. Otherwise the row is read, and true is returned only when its stored pass is
     * non-empty and equals the given password. On a mismatch the flag is false, but the returned
     * object still holds the row's data, so callers must test the flag and not the object.
     */
    fun checkOtkupnoMesto(idOtkm: String, password: String): Pair<Boolean, OtkupnoMesto> {
        val db = readableDatabase
        var otkupnoMesto = OtkupnoMesto("", "", "", "")

        if (idOtkm.isEmpty()) {
            return Pair(false, otkupnoMesto)
        }

        // Fetch the purchase point by id
        val cursor: Cursor = db.rawQuery(
            "SELECT * FROM otkupna_mesta WHERE id_otkm = ? ",
            arrayOf(idOtkm)
        )

        val exists = cursor.moveToFirst()

        if (exists) {
            val idOtkm = cursor.getString(cursor.getColumnIndexOrThrow("id_otkm"))
            val opisOtkm = cursor.getString(cursor.getColumnIndexOrThrow("opis_otkm"))
            val jmbgOtkm = cursor.getString(cursor.getColumnIndexOrThrow("jmbg_otkm"))
            val pass = cursor.getString(cursor.getColumnIndexOrThrow("pass"))

            otkupnoMesto = OtkupnoMesto(idOtkm, opisOtkm, jmbgOtkm, pass)

            cursor.close()

            // Plaintext password comparison
            if (password == otkupnoMesto.pass && otkupnoMesto.pass.isNotEmpty()) {
                return Pair(exists, otkupnoMesto)
            } else {
                return Pair(false, otkupnoMesto)
            }
        }
        // Reached only when no row has that id, so the returned object is the empty placeholder.
        cursor.close()
        return Pair(false, otkupnoMesto)
    }

    /**
     * Reads every users row, in the order SQLite returns them, into User objects that include the
     * stored password; an empty table gives an empty list.
     */
    fun getAllUsers(): List<User> {
        val userList = mutableListOf<User>()

        val db = readableDatabase
        val selectQuery = "SELECT * FROM users"

        val cursor: Cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {
                // Collect the user details from the cursor
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val username = cursor.getString(cursor.getColumnIndexOrThrow("username"))
                val password = cursor.getString(cursor.getColumnIndexOrThrow("password"))
                val role = cursor.getString(cursor.getColumnIndexOrThrow("role"))
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))

                // Create a User object and add it to the list
                val user = User(id,username, password, role, name)
                userList.add(user)
            } while (cursor.moveToNext())
        }

        // The helper's database stays open: a sync may be writing on it.
        cursor.close()

        return userList
    }

    /**
     * Returns the whole price list sorted ascending by pozicija. Rows with NULL pozicija come
     * first, because SQLite orders NULL before any value, and integers sort before any text that
     * was not converted.
     */
    fun getPriceList(): List<Artikal> {
        val priceList = mutableListOf<Artikal>()
        val db = readableDatabase
        val selectQuery = "SELECT * FROM cenovnik ORDER BY pozicija "
        val cursor: Cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {
                val idArt = cursor.getString(cursor.getColumnIndexOrThrow("id_art"))
                val nazivArt = cursor.getString(cursor.getColumnIndexOrThrow("naziv_art"))
                val cenaArt = cursor.getString(cursor.getColumnIndexOrThrow("cena_art"))
                val jmArt = cursor.getString(cursor.getColumnIndexOrThrow("jm_art"))
                val pdvStArt = cursor.getString(cursor.getColumnIndexOrThrow("pdv_st_art"))
                // pozicija is read with getString, so an integer 12 comes back as "12".
                val pozicija = cursor.getString(cursor.getColumnIndexOrThrow("pozicija"))


                // Artikal takes id, name, unit, price, VAT, position in that order, which differs
                // from the order the columns are read above.
                val artikal = Artikal(idArt, nazivArt,jmArt,cenaArt, pdvStArt, pozicija)
                priceList.add(artikal)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()

        return priceList
    }

    /**
     * Reads every crate type in the order SQLite returns them; an empty table gives an empty list.
     */
    fun getAllGajbice(): List<Gajbica> {
        val gajbice = mutableListOf<Gajbica>()
        val db = readableDatabase
        val selectQuery = "SELECT * FROM gajbice"
        val cursor: Cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getString(cursor.getColumnIndexOrThrow("id"))
                val naziv = cursor.getString(cursor.getColumnIndexOrThrow("naziv"))
                val masa = cursor.getString(cursor.getColumnIndexOrThrow("masa"))

                val gajbica = Gajbica(id, naziv, masa)
                gajbice.add(gajbica)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()

        return gajbice
    }
    /**
     * Returns the crate with the given id, or a Gajbica of three empty strings when there is none;
     * if several rows share the id, only the first is used.
     */
    fun getGajbicaById(id: String): Gajbica {
        var gajbica = Gajbica("","","")
        val db = readableDatabase
        val cursor: Cursor = db.rawQuery(
            "SELECT * FROM gajbice WHERE id = ? ",
            arrayOf(id)
        )

        if (cursor.moveToFirst()) {
            val id = cursor.getString(cursor.getColumnIndexOrThrow("id"))
            val naziv = cursor.getString(cursor.getColumnIndexOrThrow("naziv"))
            val masa = cursor.getString(cursor.getColumnIndexOrThrow("masa"))

            gajbica = Gajbica(id, naziv, masa)
        }

        cursor.close()
        db.close()
        return gajbica
    }

    /**
     * Converts an integer amount in paras to a two-decimal string followed by the unit, so 12345
     * becomes 123.45 and then "123.45 " plus the unit. Dividing by 100.0 is floating point, so 5
     * paras gives 0.05 rather than truncating to 0. String.format uses the default locale, so the
     * decimal separator is a comma on devices whose locale uses one.
     */
    fun formatPrice(priceInParas: Int, unit: String): String {
        val priceInRSD = priceInParas / 100.0
        return String.format("%.2f %s", priceInRSD, unit)
    }

    /**
     * Applies the same format to an amount already in dinars; for example 7.5 is printed as 7.50
     * before the unit.
     */
    fun formatPriceRSD(price: Double, unit: String): String {
        return String.format("%.2f %s", price, unit)
    }

    /**
     * Builds the cooperant list for a purchase point in two passes: first the cooperants whose own
     * id_otkm is that point, then those linked to it through kooperanti_additional. The second
     * list is appended without removing duplicates, so a cooperant that matches both ways, or is
     * linked by two identical pairs, appears more than once.
     */
    fun getCooperativesForBuyer(otkupnoMesto: OtkupnoMesto): List<Kooperant> {
        val cooperativesList = mutableListOf<Kooperant>()
        val db = readableDatabase

        // Query to fetch cooperatives based on the buyer's id_otkm
        val selectQuery = "SELECT * FROM kooperanti WHERE id_otkm = ?"

        // Both queries bind the purchase point's id_otkm, and the first cursor is closed before
        // the second query runs.
        val cursor: Cursor = db.rawQuery(selectQuery, arrayOf(otkupnoMesto.id_otkm))

        if (cursor.moveToFirst()) {
            do {
                val idKoop = cursor.getString(cursor.getColumnIndexOrThrow("id_koop"))
                val idOtkm = cursor.getString(cursor.getColumnIndexOrThrow("id_otkm"))
                val imeKoop = cursor.getString(cursor.getColumnIndexOrThrow("ime_koop"))
                val prezKoop = cursor.getString(cursor.getColumnIndexOrThrow("prez_koop"))
                val jmbgKoop = cursor.getString(cursor.getColumnIndexOrThrow("jmbg_koop"))
                val adrKoop = cursor.getString(cursor.getColumnIndexOrThrow("adr_koop"))
                val rpg = cursor.getString(cursor.getColumnIndexOrThrow("rpg"))

                val cooperative = Kooperant(idKoop, idOtkm, imeKoop, prezKoop, jmbgKoop, adrKoop, rpg)
                cooperativesList.add(cooperative)
            } while (cursor.moveToNext())
        }

        cursor.close()

        // The query selects only k.*, so the second cursor has the same kooperanti columns and the
        // same lookups work on it. The id_otkm read from it is the cooperant's own point, not the
        // linked one.
        val additionalQuery = """
        SELECT k.* FROM kooperanti k 
        INNER JOIN kooperanti_additional ka ON k.id_koop = ka.id_koop
        WHERE ka.id_otkm = ?
    """
        val additionalCursor = db.rawQuery(additionalQuery, arrayOf(otkupnoMesto.id_otkm))

        if (additionalCursor.moveToFirst()) {
            do {
                val idKoop = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("id_koop"))
                val idOtkm = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("id_otkm"))
                val imeKoop = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("ime_koop"))
                val prezKoop = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("prez_koop"))
                val jmbgKoop = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("jmbg_koop"))
                val adrKoop = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("adr_koop"))
                val rpg = additionalCursor.getString(additionalCursor.getColumnIndexOrThrow("rpg"))

                val cooperative = Kooperant(idKoop, idOtkm, imeKoop, prezKoop, jmbgKoop, adrKoop, rpg)
                cooperativesList.add(cooperative)
            } while (additionalCursor.moveToNext())
        }

        additionalCursor.close()
        db.close()

        return cooperativesList
    }


    /**
     * Returns the cooperant with the given id_koop, or a Kooperant of seven empty strings when
     * none exists; createOrder copies whatever comes back into the order row.
     */
    fun getCooperativeById(id: String): Kooperant {
        var kooperant = Kooperant("","","","","","","")
        val db = readableDatabase
        val cursor: Cursor = db.rawQuery(
            "SELECT * FROM kooperanti WHERE id_koop = ? ",
            arrayOf(id)
        )

        if (cursor.moveToFirst()) {
            val idKoop = cursor.getString(cursor.getColumnIndexOrThrow("id_koop"))
            val idOtkm = cursor.getString(cursor.getColumnIndexOrThrow("id_otkm"))
            val imeKoop = cursor.getString(cursor.getColumnIndexOrThrow("ime_koop"))
            val prezKoop = cursor.getString(cursor.getColumnIndexOrThrow("prez_koop"))
            val jmbgKoop = cursor.getString(cursor.getColumnIndexOrThrow("jmbg_koop"))
            val adrKoop = cursor.getString(cursor.getColumnIndexOrThrow("adr_koop"))
            val rpg = cursor.getString(cursor.getColumnIndexOrThrow("rpg"))

            kooperant = Kooperant(idKoop, idOtkm, imeKoop, prezKoop, jmbgKoop, adrKoop, rpg)
        }

        cursor.close()
        db.close()
        return kooperant
    }

    // This method will fetch all orders for a specific cooperative and buyer


     @SuppressLint("Range")
    fun getCooperativeOrderDocuments(cooperativeId: String, otkupnoMestoId: String): List<OtkupniList> {
        // Each matching orders row becomes one OtkupniList. No ORDER BY is given, so rows come in
        // SQLite's default order.
        val cooperativesOtkupniListList = mutableListOf<OtkupniList>()

        // Get the readable database
        val db: SQLiteDatabase = this.readableDatabase

        // Query to fetch all rows from the orders table for a specific cooperative and buyer
        val cursor: Cursor = db.rawQuery("SELECT * FROM orders WHERE cooperative = ? AND buyer = ?", arrayOf(cooperativeId, otkupnoMestoId))

        // Check if the cursor has rows
        if (cursor.moveToFirst()) {
            do {
                // Retrieve values from the cursor
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val documentId = cursor.getString(cursor.getColumnIndexOrThrow("documentId"))
                val dateTime = cursor.getString(cursor.getColumnIndexOrThrow("dateTime"))
                val buyer = cursor.getString(cursor.getColumnIndexOrThrow("buyer"))
                val buyerName = cursor.getString(cursor.getColumnIndexOrThrow("buyerName"))
                val cooperative = cursor.getString(cursor.getColumnIndexOrThrow("cooperative"))
                val cooperativeName = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeName"))
                val cooperativeJMBG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeJMBG"))
                val cooperativeRPG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeRPG"))
                val item = cursor.getString(cursor.getColumnIndexOrThrow("item"))
                val itemName = cursor.getString(cursor.getColumnIndexOrThrow("itemName"))
                // itemPrice, gross and net are read as doubles; numeric affinity has already
                // stored the price text from createOrder as a number, so "120.50" is read back as
                // 120.5.
                val itemPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("itemPrice"))
                val itemUnit = cursor.getString(cursor.getColumnIndexOrThrow("itemUnit"))
                val gross = cursor.getDouble(cursor.getColumnIndexOrThrow("gross"))
                val net = cursor.getDouble(cursor.getColumnIndexOrThrow("net"))
                // crateIn and crateOut are read as Long, although createOrder writes them from Int
                // values.
                val crateIn = cursor.getLong(cursor.getColumnIndexOrThrow("crateIn"))
                val crateInType = cursor.getString(cursor.getColumnIndexOrThrow("crateInType"))
                val crateOut = cursor.getLong(cursor.getColumnIndexOrThrow("crateOut"))
                val crateOutType = cursor.getString(cursor.getColumnIndexOrThrow("crateOutType"))
                val pdf = cursor.getString(cursor.getColumnIndexOrThrow("pdf"))
                 // Any non-zero storno value counts as cancelled.
                 val storno = cursor.getInt(cursor.getColumnIndexOrThrow("storno")) > 0


                // Create an Order object and add it to the list
                val order = OtkupniList(
                    id = id,
                    documentId = documentId,
                    dateTime = dateTime,
                    buyer = buyer,
                    buyerName = buyerName,
                    cooperative = cooperative,
                    cooperativeName = cooperativeName,
                    cooperativeJMBG = cooperativeJMBG,
                    cooperativeRPG = cooperativeRPG,
                    item = item,
                    itemName = itemName,
                    itemPrice = itemPrice,
                    itemUnit = itemUnit,
                    gross = gross,
                    net = net,
                    crateIn = crateIn,
                    crateInType = crateInType,
                    crateOut = crateOut,
                    crateOutType = crateOutType,
                    pdf = pdf,
                     otkupljivacStorno = storno
                )

                cooperativesOtkupniListList.add(order)
            } while (cursor.moveToNext())
        }

        // Close the cursor and database
        cursor.close()
        db.close()

        return cooperativesOtkupniListList
    }

    @SuppressLint("Range")
    fun getAllOrderDocuments(): List<OtkupniList> {
        // Uses the same row mapping as getCooperativeOrderDocuments with no filter, so every
        // stored document is returned, cancelled ones included.
        val otkupniListList = mutableListOf<OtkupniList>()

        // Get the readable database
        val db: SQLiteDatabase = this.readableDatabase

        // Query to fetch all rows from the orders table
        val cursor: Cursor = db.rawQuery("SELECT * FROM orders ", null)

        // Check if the cursor has rows
        if (cursor.moveToFirst()) {
            do {
                // Retrieve values from the cursor
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val documentId = cursor.getString(cursor.getColumnIndexOrThrow("documentId"))
                val dateTime = cursor.getString(cursor.getColumnIndexOrThrow("dateTime"))
                val buyer = cursor.getString(cursor.getColumnIndexOrThrow("buyer"))
                val buyerName = cursor.getString(cursor.getColumnIndexOrThrow("buyerName"))
                val cooperative = cursor.getString(cursor.getColumnIndexOrThrow("cooperative"))
                val cooperativeName = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeName"))
                val cooperativeJMBG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeJMBG"))
                val cooperativeRPG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeRPG"))
                val item = cursor.getString(cursor.getColumnIndexOrThrow("item"))
                val itemName = cursor.getString(cursor.getColumnIndexOrThrow("itemName"))
                val itemPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("itemPrice"))
                val itemUnit = cursor.getString(cursor.getColumnIndexOrThrow("itemUnit"))
                val gross = cursor.getDouble(cursor.getColumnIndexOrThrow("gross"))
                val net = cursor.getDouble(cursor.getColumnIndexOrThrow("net"))
                val crateIn = cursor.getLong(cursor.getColumnIndexOrThrow("crateIn"))
                val crateInType = cursor.getString(cursor.getColumnIndexOrThrow("crateInType"))
                val crateOut = cursor.getLong(cursor.getColumnIndexOrThrow("crateOut"))
                val crateOutType = cursor.getString(cursor.getColumnIndexOrThrow("crateOutType"))
                val pdf = cursor.getString(cursor.getColumnIndexOrThrow("pdf"))
                val storno = cursor.getInt(cursor.getColumnIndexOrThrow("storno")) > 0


                // Create an Order object and add it to the list
                val order = OtkupniList(
                    id = id,
                    documentId = documentId,
                    dateTime = dateTime,
                    buyer = buyer,
                    buyerName = buyerName,
                    cooperative = cooperative,
                    cooperativeName = cooperativeName,
                    cooperativeJMBG = cooperativeJMBG,
                    cooperativeRPG = cooperativeRPG,
                    item = item,
                    itemName = itemName,
                    itemPrice = itemPrice,
                    itemUnit = itemUnit,
                    gross = gross,
                    net = net,
                    crateIn = crateIn,
                    crateInType = crateInType,
                    crateOut = crateOut,
                    crateOutType = crateOutType,
                    pdf = pdf,
                    otkupljivacStorno = storno

                )

                otkupniListList.add(order)
            } while (cursor.moveToNext())
        }

        // Close the cursor; the helper's database stays open, as a sync may be writing on it
        cursor.close()

        return otkupniListList
    }

    @SuppressLint("Range")
    fun getBuyerOrderByID(orderID: String): OtkupniList {
        // Looks up one document by its documentId; as that column is unique, at most one row can
        // match.
        val db: SQLiteDatabase = this.readableDatabase

        // Query to get the order details using the unique order ID
        val cursor = db.rawQuery(
            "SELECT * FROM orders WHERE documentId = ?",
            arrayOf(orderID)
        )

        // A false moveToFirst leads to the placeholder document built below.
        if (cursor.moveToFirst()) {
            // Retrieve values from the cursor that correspond to the order's attributes
            val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
            val documentId = cursor.getString(cursor.getColumnIndexOrThrow("documentId"))
            val dateTime = cursor.getString(cursor.getColumnIndexOrThrow("dateTime"))
            val buyer = cursor.getString(cursor.getColumnIndexOrThrow("buyer"))
            val buyerName = cursor.getString(cursor.getColumnIndexOrThrow("buyerName"))
            val cooperative = cursor.getString(cursor.getColumnIndexOrThrow("cooperative"))
            val cooperativeName = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeName"))
            val cooperativeJMBG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeJMBG"))
            val cooperativeRPG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeRPG"))
            val item = cursor.getString(cursor.getColumnIndexOrThrow("item"))
            val itemName = cursor.getString(cursor.getColumnIndexOrThrow("itemName"))
            val itemPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("itemPrice"))
            val itemUnit = cursor.getString(cursor.getColumnIndexOrThrow("itemUnit"))
            val gross = cursor.getDouble(cursor.getColumnIndexOrThrow("gross"))
            val net = cursor.getDouble(cursor.getColumnIndexOrThrow("net"))
            val crateIn = cursor.getLong(cursor.getColumnIndexOrThrow("crateIn"))
            val crateInType = cursor.getString(cursor.getColumnIndexOrThrow("crateInType"))
            val crateOut = cursor.getLong(cursor.getColumnIndexOrThrow("crateOut"))
            val crateOutType = cursor.getString(cursor.getColumnIndexOrThrow("crateOutType"))
            val pdf = cursor.getString(cursor.getColumnIndexOrThrow("pdf"))
            val storno = cursor.getInt(cursor.getColumnIndexOrThrow("storno")) > 0

            // Create an Order object and populate it with the retrieved values
            val order = OtkupniList(
                id = id,
                documentId = documentId,
                dateTime = dateTime,
                buyer = buyer,
                buyerName = buyerName,
                cooperative = cooperative,
                cooperativeName = cooperativeName,
                cooperativeJMBG = cooperativeJMBG,
                cooperativeRPG = cooperativeRPG,
                item = item,
                itemName = itemName,
                itemPrice = itemPrice,
                itemUnit = itemUnit,
                gross = gross,
                net = net,
                crateIn = crateIn,
                crateInType = crateInType,
                crateOut = crateOut,
                crateOutType = crateOutType,
                pdf = pdf,
                 otkupljivacStorno = storno

            )

            cursor.close()  // Don't forget to close the cursor
            db.close()  // Close the database

            return order
        }

        // When nothing matches, the result has id 0, empty strings, zero amounts and
        // otkupljivacStorno false. AUTOINCREMENT ids start at 1, so id 0 marks the not-found
        // result.
        cursor.close()
        // If no order found, return an empty Order object
        return OtkupniList(
            id = 0,
            documentId = "",
            dateTime = "",
            buyer = "",
            buyerName = "",
            cooperative = "",
            cooperativeName = "",
            cooperativeJMBG = "",
            cooperativeRPG = "",
            item = "",
            itemName = "",
            itemPrice = 0.0,
            itemUnit = "",
            gross = 0.0,
            net = 0.0,
            crateIn = 0L,
            crateInType = "",
            crateOut = 0L,
            crateOutType = "",
            pdf = "",
            otkupljivacStorno = false
        )
    }

    @SuppressLint("Range")
    fun getBuyerOrderDocuments(buyerId: String): List<OtkupniList> {
        // Uses the same mapping, filtered on the buyer column, which createOrder fills with the
        // purchase point's id_otkm.
        val buyerOtkupniListList = mutableListOf<OtkupniList>()

        // Get the readable database
        val db: SQLiteDatabase = this.readableDatabase

        // Query to fetch all rows from the orders table for a specific buyer
        val cursor: Cursor = db.rawQuery("SELECT * FROM orders WHERE buyer = ?", arrayOf(buyerId))

        // Check if the cursor has rows
        if (cursor.moveToFirst()) {
            do {
                // Retrieve values from the cursor
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val documentId = cursor.getString(cursor.getColumnIndexOrThrow("documentId"))
                val dateTime = cursor.getString(cursor.getColumnIndexOrThrow("dateTime"))
                val buyer = cursor.getString(cursor.getColumnIndexOrThrow("buyer"))
                val buyerName = cursor.getString(cursor.getColumnIndexOrThrow("buyerName"))
                val cooperative = cursor.getString(cursor.getColumnIndexOrThrow("cooperative"))
                val cooperativeName = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeName"))
                val cooperativeJMBG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeJMBG"))
                val cooperativeRPG = cursor.getString(cursor.getColumnIndexOrThrow("cooperativeRPG"))
                val item = cursor.getString(cursor.getColumnIndexOrThrow("item"))
                val itemName = cursor.getString(cursor.getColumnIndexOrThrow("itemName"))
                val itemPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("itemPrice"))
                val itemUnit = cursor.getString(cursor.getColumnIndexOrThrow("itemUnit"))
                val gross = cursor.getDouble(cursor.getColumnIndexOrThrow("gross"))
                val net = cursor.getDouble(cursor.getColumnIndexOrThrow("net"))
                val crateIn = cursor.getLong(cursor.getColumnIndexOrThrow("crateIn"))
                val crateInType = cursor.getString(cursor.getColumnIndexOrThrow("crateInType"))
                val crateOut = cursor.getLong(cursor.getColumnIndexOrThrow("crateOut"))
                val crateOutType = cursor.getString(cursor.getColumnIndexOrThrow("crateOutType"))
                val pdf = cursor.getString(cursor.getColumnIndexOrThrow("pdf"))
                val storno = cursor.getInt(cursor.getColumnIndexOrThrow("storno")) > 0


                // Create an Order object and add it to the list
                val order = OtkupniList(
                    id = id,
                    documentId = documentId,
                    dateTime = dateTime,
                    buyer = buyer,
                    buyerName = buyerName,
                    cooperative = cooperative,
                    cooperativeName = cooperativeName,
                    cooperativeJMBG = cooperativeJMBG,
                    cooperativeRPG = cooperativeRPG,
                    item = item,
                    itemName = itemName,
                    itemPrice = itemPrice,
                    itemUnit = itemUnit,
                    gross = gross,
                    net = net,
                    crateIn = crateIn,
                    crateInType = crateInType,
                    crateOut = crateOut,
                    crateOutType = crateOutType,
                    pdf = pdf,
                     otkupljivacStorno = storno

                )

                buyerOtkupniListList.add(order)
            } while (cursor.moveToNext())
        }

        // Close the cursor and database
        cursor.close()
        db.close()

        return buyerOtkupniListList
    }

    /**
     * Inserts one purchase document and returns the new row id from SQLiteDatabase.insert, or -1
     * when the insert fails, for example when documentId is already used. The cooperant and
     * article are looked up first and their details copied into the row. An unknown id yields the
     * empty placeholders, whose empty strings still satisfy the NOT NULL columns.
     */
    fun createOrder(
        context: Context,
        otkupnoMesto: OtkupnoMesto,
        cooperativeId: String,
        itemId: String,
        gross: Double,
        net: Double,
        crateIn: Int,
        crateInType: String,
        crateOut: Int,
        crateOutType: String,
        documentId: String
    ): Long {
        // Fetch the cooperative and item using getCooperativeById and getArtikalById
        val cooperative = getCooperativeById(cooperativeId)
        // The article comes from cenovnik, so the price copied into the order is the price-list
        // value at the moment the order is created.
        val item = getArtikalById(itemId)

        val values = ContentValues().apply {
            put("documentId", documentId)
            // The timestamp is taken here from the device clock rather than passed in by the
            // caller.
            put("dateTime", getCurrentDateTime())
            put("buyer", otkupnoMesto.id_otkm)
            put("buyerName", otkupnoMesto.opis_otkm)
            put("cooperative", cooperative.id_koop)
            put("cooperativeName", cooperative.ime_koop)
            put("cooperativeJMBG", cooperative.jmbg_koop)
            put("cooperativeRPG", cooperative.rpg)
            put("item", item.id_art)
            put("itemName", item.naziv_art)
            // cena_art is a string, and the NUMERIC column converts numeric text to a number when
            // it is stored.
            put("itemPrice", item.cena_art)
            put("itemUnit", item.jm_art)
            put("gross", gross)
            put("net", net)
            // Crate counts are stored as integers, while their type columns hold free text.
            put("crateIn", crateIn)
            put("crateInType", crateInType)
            put("crateOut", crateOut)
            put("crateOutType", crateOutType)
            // pdf starts as an empty string, which satisfies its NOT NULL constraint.
            put("pdf", "")  // Initially empty
            // storno is set explicitly to 0, the same value as the column default.
            put("storno", 0)
        }


        // Insert the values into the `orders` table
        val db = writableDatabase
        return db.insert("orders", null, values)
    }
    /**
     * Finds a user by numeric id and returns it with the password blanked, or a User with id -1
     * and empty strings when absent. The id is passed to rawQuery as text, and SQLite compares it
     * with the column's integer affinity.
     */
    @SuppressLint("Range")
    fun getBuyerById(id: Int): User {
        var buyer = User(-1, "", "", "", "")
        val db = readableDatabase
        val cursor: Cursor = db.rawQuery(
            "SELECT * FROM users WHERE id = ? ",
            arrayOf(id.toString())
        )

        if (cursor.moveToFirst()) {
            // If the user is found, populate a `User` object with the data
            val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
            val username = cursor.getString(cursor.getColumnIndexOrThrow("username"))
            val role = cursor.getString(cursor.getColumnIndexOrThrow("role"))
            val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))

            buyer = User(id, username, "", role, name)
        }

        cursor.close()
        db.close()
        return buyer
    }

    /**
     * Returns the price-list article with that id_art, or an Artikal of six empty strings. It uses
     * the same constructor order as getPriceList, with unit before price.
     */
    fun getArtikalById(idArt: String): Artikal {
        var artikal = Artikal("","","","","","")
        val db = readableDatabase
        val cursor: Cursor = db.rawQuery(
            "SELECT * FROM cenovnik WHERE id_art = ? ",
            arrayOf(idArt)
        )

        if (cursor.moveToFirst()) {
            val id = cursor.getString(cursor.getColumnIndexOrThrow("id_art"))
            val naziv = cursor.getString(cursor.getColumnIndexOrThrow("naziv_art"))
            val cena = cursor.getString(cursor.getColumnIndexOrThrow("cena_art"))
            val jm = cursor.getString(cursor.getColumnIndexOrThrow("jm_art"))
            val pdv = cursor.getString(cursor.getColumnIndexOrThrow("pdv_st_art"))
            val pozicija = cursor.getString(cursor.getColumnIndexOrThrow("pozicija"))

            artikal = Artikal(id,naziv, jm, cena, pdv, pozicija)
        }

        cursor.close()
        db.close()
        return artikal
    }

    /**
     * Formats the current time in the device's default time zone as year-month-day
     * hours:minutes:seconds on a 24-hour clock. The fixed-width, most-significant-first layout
     * makes text order equal time order.
     */
    private fun getCurrentDateTime(): String {
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return formatter.format(calendar.time)
    }
    /**
     * Converts one document to JSON through Gson's reflection-based field mapping;
     * deserializeOrderDocument builds an OtkupniList from such text.
     */
    fun serializeOrderDocument(order: OtkupniList): String {
        val gson = Gson()
        return gson.toJson(order)
    }
    fun deserializeOrderDocument(jsonString: String): OtkupniList {
        val gson = Gson()
        return gson.fromJson(jsonString, OtkupniList::class.java)
    }
    /**
     * The TypeToken keeps the element type List<OtkupniList> available at runtime, which Gson
     * needs because generics are erased.
     */
    fun serializeOrderDocuments(orders: List<OtkupniList>): String {
        val gson = Gson()
        val type = object : TypeToken<List<OtkupniList>>() {}.type
        return gson.toJson(orders, type)
    }
    /**
     * Without the TypeToken, Gson would fill the list with generic maps instead of OtkupniList
     * objects.
     */
    fun deserializeOrderDocuments(jsonString: String): List<OtkupniList> {
        val gson = Gson()
        val type = object : TypeToken<List<OtkupniList>>() {}.type
        return gson.fromJson(jsonString, type)
    }

    /**
     * OtkupniBlok is not generic, so the TypeToken here resolves to the same type as
     * OtkupniBlok::class.java.
     */
    fun serializeOtkupniBlok(otkupniBlok: OtkupniBlok): String {
        val gson = Gson()
        val type = object : TypeToken<OtkupniBlok>() {}.type
        return gson.toJson(otkupniBlok, type)
    }

    /**
     * Posts jsonBody as UTF-8 JSON and returns at once; enqueue runs the call on an OkHttp worker
     * thread, where the callback later rewrites the local tables. Transport failures are only
     * printed, and a non-success status closes the response without touching the database. On
     * success, recreateDatabase true first rebuilds the file, then the six lists are applied in
     * order, each in its own call, so an exception in a later one leaves the earlier ones
     * committed.
     */
    fun getDataFromServer(jsonBody: String,applicationContext: Context, recreateDatabase: Boolean) {
        // A new OkHttpClient is built on each call, with its own connection pool and dispatcher
        // threads.
        val client = OkHttpClient()

        val body = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val request = Request.Builder()
            // The system property malina.sync.url points the sync at another server.
            .url(System.getProperty("malina.sync.url", "https://sync.example/api/datasync/upload"))
            .post(body)
            .build()


        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // isSuccessful is true for HTTP status codes 200 through 299.
                if (response.isSuccessful) {

                    if (recreateDatabase) {
                        // The old file goes, so this helper's connection to it goes first.
                        close()
                        // recreateDatabase deletes the file, lets a second helper run onCreate on
                        // a new one and closes it; the insertOrUpdate calls below then reopen this
                        // helper's connection through writableDatabase.
                        recreateDatabase(applicationContext, "malina.db", 2)

                    }
                    // string() reads the whole body into memory and closes the response; the body
                    // can be read only once.
                    val responseData = response.body?.string()
                    val data = deserializeDataFromServer(responseData)

                    // Update the SQLite database with the received data
                    insertOrUpdateUsers(data.users)
                    insertOrUpdateCenovnik(data.cenovnik)
                    insertOrUpdateKooperanti(data.kooperanti)
                    // kooperanti_dodatna_otkupna_mesta replaces kooperanti_additional completely,
                    // whereas the other lists are merged by key.
                    insertOrUpdateKooperantiAdditional(data.kooperanti_dodatna_otkupna_mesta)
                    insertOrUpdateOtkupnaMesta(data.otkupna_mesta)
                    insertOrUpdateGajbice(data.gajbice)
                } else response.close()
            }
        })
    }
    /**
     * Maps the JSON reply onto ServerDataResponse by matching JSON keys to field names, such as
     * users, cenovnik and gajbice as read in getDataFromServer.
     */
    fun deserializeDataFromServer(jsonString: String?): ServerDataResponse {
        val gson = Gson()
        return gson.fromJson(jsonString, ServerDataResponse::class.java)
    }

    /**
     * Context.deleteDatabase removes the named database file and its side files, and returns true
     * only if the file was deleted.
     */
    private fun deleteDatabase(context: Context, dbName: String): Boolean {
        return context.deleteDatabase(dbName)
    }
    /**
     * Deletes the named database file and rebuilds it by opening it through a new DBHelper, whose
     * writableDatabase access finds no tables and runs onCreate. That helper is closed at the end,
     * so the caller's own helper has to open its connection again afterwards. A false delete
     * result, for example when the file did not exist, is only logged, and creation still runs.
     */
    fun recreateDatabase(context: Context, dbName: String, version: Int) {
        // Attempt to delete the database
        val isDeleted = deleteDatabase(context, dbName)
        Log.i("Database", "Database deleted: $isDeleted")

        // Now create a new instance of the database helper
        val dbHelper = DBHelper(context, dbName, version)
        val db = dbHelper.writableDatabase  // This will call onCreate() to recreate the database tables

        Log.i("Database", "Database recreated: ${db.isOpen}")
        dbHelper.close()
    }
    /**
     * Marks a document as cancelled by setting storno to 1 on the row with its documentId. The
     * result is true when a row matched. UPDATE counts matched rows, so cancelling an already
     * cancelled document also gives true, while an unknown documentId gives false.
     */
    @SuppressLint("Range")
    fun Storno(otkupniList: OtkupniList): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues().apply {
            put("storno", 1)
        }
        val rowsAffected = db.update("orders", contentValues, "documentId = ?", arrayOf(otkupniList.documentId))
        db.close()
        return rowsAffected > 0
    }
}
