// The Android host's part in starting the app here, and no more: Robolectric (the Android host in
// this project) creates MainActivity as the launcher would, with the sync stand-in running and the
// app pointed at it, and the text of the first screen is printed. It is no test; the test run
// leaves it out. Start: mvn -q test-compile exec:exec@start
package stubs

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.welveza.malina.MainActivity

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    @Test
    fun start() {
        texts(rule.onRoot().fetchSemanticsNode()).forEach(::println)
    }
}

fun main() {
    val server = SyncServer().start()
    System.setProperty("malina.sync.url", server.url)
    val result = JUnitCore.runClasses(Launcher::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
