// Stand-in for the sync server, which can't be had here: a small working replacement written from
// the app's own calls (DBHelper.getDataFromServer). It listens on this machine, takes
// POST /api/datasync/upload, keeps each uploaded block (admin, poslovna_jedinica, smena,
// otkupni_listovi) and answers with the users, price list, cooperatives, additional purchase
// points, purchase points and crates of its data file, read again for every request.
// Alone: mvn -q test-compile exec:exec@sync-server   (port 8080, or -Dsync.port=…)
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class SyncServer(port: Int = 0, private val dataFile: File = File("stubs/sync-data.json")) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Every block uploaded so far, in the order received. */
    val uploads: MutableList<JsonObject> = CopyOnWriteArrayList()

    val url get() = "http://localhost:${server.address.port}/api/datasync/upload"

    init {
        server.createContext("/api/datasync/upload") { exchange ->
            val status = if (exchange.requestMethod == "POST") {
                uploads += JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
                200
            } else 405
            val answer = if (status == 200) dataFile.readBytes() else ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main() {
    val server = SyncServer(Integer.getInteger("sync.port", 8080)).start()
    println("Sync stand-in at ${server.url}")
}
