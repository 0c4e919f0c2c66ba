/*
 * Lets staff log in and move through purchase and report screens, printing documents to a
 * Bluetooth printer. On start, the activity asks for Bluetooth and location permissions and asks
 * to turn Bluetooth on if it is off. A background thread then opens an RFCOMM socket to the first
 * bonded device and stores its stream in printerStream. Next it asks the user to confirm the clock
 * and builds a Compose navigation graph that starts at "login". The login callbacks fill
 * otkupnoMesto and user, which later routes read, and the print routes write through the printer
 * wrapper.
 */
package rs.welveza.malina

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.concurrent.thread
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.database.User
import rs.welveza.malina.ui.admin.AdminScreen
import rs.welveza.malina.ui.admin.ReportsScreen
import rs.welveza.malina.ui.admin.SettingsScreen
import rs.welveza.malina.ui.admin.TransportScreen
import rs.welveza.malina.ui.common.CenovnikScreen
import rs.welveza.malina.ui.common.LoginScreen
import rs.welveza.malina.ui.common.PrintSpecScreen
import rs.welveza.malina.ui.theme.MalinaTheme
import rs.welveza.malina.ui.user.HomeScreen
import rs.welveza.malina.ui.user.ItemsScreen
import rs.welveza.malina.ui.user.KooperantiScreen
import rs.welveza.malina.ui.user.QuantityScreen
import rs.welveza.malina.ui.user.ReportAdministratorOrdersScreen
import rs.welveza.malina.ui.user.ReportOrdersScreen

private const val TAG = "raspberryFields"

/**
 * Prompts the user to check if the date and time are correct.
 *
 * @param context The context in which the dialog is displayed.
 */
fun showTimeCheckDialog(context: Context) {
    // SimpleDateFormat uses the default locale and time zone, so the dialog shows the device's
    // local clock, which is what the user confirms.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
    val currentTime = dateFormat.format(Date())
    val alertDialog = AlertDialog.Builder(context)
    alertDialog.setTitle("Provera vremena")
    alertDialog.setMessage("Da li su datum i vreme ispravni?" + "\n" + "\n" + "         $currentTime" + " " + "\n")

    alertDialog.setPositiveButton("Yes") { dialog, which ->
        dialog.dismiss()
    }

    alertDialog.setNegativeButton("No"){ dialog, which ->
        dialog.dismiss()
        // "No" opens the system date and time settings so the user can correct the clock.
        val intent = Intent(Settings.ACTION_DATE_SETTINGS)
        context.startActivity(intent)
    }

    // Back presses and outside taps do not close the dialog, so one of the two buttons must be
    // chosen.
    alertDialog.setCancelable(false)
    val dialog = alertDialog.create()
    dialog.show()
}

// Bluetooth connect/scan permissions exist only from API 31 on.
val permissionsToRequest: Array<String> = if (Build.VERSION.SDK_INT >= 31) {
    arrayOf(
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN
    )
} else {
    arrayOf(
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
}

/**
 * Request code sent with the Bluetooth enable prompt in onCreate.
 */
private const val requestEnableBt: Int = 1

class MainActivity : ComponentActivity() {
    /**
     * The connect thread writes this field and the UI thread reads it. lateinit lets isInitialized
     * report whether a connection ever succeeded.
     */
    @Volatile
    private lateinit var printerStream: OutputStream

    // The printer's stream as PrintSpecScreen takes it. With no printer connected, a write throws
    // UninitializedPropertyAccessException, which the print button catches.
    private val printer = object : OutputStream() {
        override fun write(b: Int) = printerStream.write(b)
        override fun write(b: ByteArray, off: Int, len: Int) = printerStream.write(b, off, len)
        // close is not overridden, and OutputStream's default close does nothing, so closing the
        // wrapper leaves the socket stream open.
        override fun flush() = printerStream.flush()
    }

    /**
     * These hold empty values until LoginScreen's callbacks replace them.
     */
    private var otkupnoMesto = OtkupnoMesto("", "", "", "")
    private var user = User(-1, "", "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request returns at once, so the steps below run before the user answers.
        requestPermissions(permissionsToRequest, 0)
        // The adapter is null on devices without Bluetooth.
        val adapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (adapter != null && !adapter.isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestEnableBt)
        }
        // socket.connect() blocks, so connecting runs off the main thread.
        thread {
            try {
                // A null adapter or an empty bonded set throws here, and the catch below handles
                // it. The UUID is the standard Serial Port Profile service.
                val socket = adapter.bondedDevices.first()
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
                socket.connect()
                // This is set only after connect succeeds, so isInitialized is true only once a
                // live stream exists.
                printerStream = socket.outputStream
            } catch (e: Exception) {
                // On failure printerStream stays uninitialized, and nothing here tries again.
                Log.w(TAG, "No printer connected", e)
            }
        }
        showTimeCheckDialog(this)
        setContent {
            MalinaTheme {
                val nav = rememberNavController()
                NavHost(navController = nav, startDestination = "login") {
                    // The two callbacks store the chosen site and user for later routes.
                    composable("login") { LoginScreen(nav, { otkupnoMesto = it }, { user = it }) }
                    composable("home") { HomeScreen(nav) }
                    composable("cooperatives") { KooperantiScreen(nav, otkupnoMesto) }
                    composable("items/{cooperativeId}") {
                        // !! throws if the argument is absent; navigating by the route pattern
                        // always supplies it.
                        ItemsScreen(nav, otkupnoMesto, it.arguments?.getString("cooperativeId")!!)
                    }
                    composable("quantity/{cooperativeId}/{itemId}") {
                        QuantityScreen(
                            nav, otkupnoMesto, it.arguments?.getString("cooperativeId")!!,
                            it.arguments?.getString("itemId")!!, ::printerStream.isInitialized
                        )
                    }
                    composable("price-list") { CenovnikScreen(nav) }
                    composable("orders") { ReportOrdersScreen(nav, otkupnoMesto) }
                    composable("print/{documentId}") {
                        // documentId may be null; the report-spec route calls the same screen
                        // without it.
                        PrintSpecScreen(nav, printer, this@MainActivity, it.arguments?.getString("documentId"))
                    }
                    composable("admin") { AdminScreen(nav, user) }
                    composable("reports") { ReportsScreen(nav) }
                    composable("report-spec") { PrintSpecScreen(nav, printer, this@MainActivity) }
                    composable("report-orders") { ReportAdministratorOrdersScreen(nav) }
                    composable("report-transport/{number}") { TransportScreen(it.arguments?.getString("number")!!) }
                    composable("settings") { SettingsScreen(nav) }
                }
            }
        }
    }
}
