package rs.welveza.malina

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Date

private const val TAG = "raspberryFields"

/**
 * Prompts the user to check if the date and time are correct.
 *
 * @param context The context in which the dialog is displayed.
 */
fun showTimeCheckDialog(context: Context) {
    // Formats in the device's default time zone and locale, so the user checks the local clock as
    // it is set.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
    val currentTime = dateFormat.format(Date())
    val alertDialog = AlertDialog.Builder(context)
    alertDialog.setTitle("Provera vremena")
    // The time is read once when the dialog is built and does not update while it stays open.
    alertDialog.setMessage("Da li su datum i vreme ispravni?" + "\n" + "\n" + "         $currentTime" + " " + "\n")

    alertDialog.setPositiveButton("Yes") { dialog, which ->
        dialog.dismiss()
    }

    alertDialog.setNegativeButton("No"){ dialog, which ->
        dialog.dismiss()
        val intent = Intent(Settings.ACTION_DATE_SETTINGS)
        context.startActivity(intent)
    }

    // Back presses and outside taps cannot close the dialog; only Yes or No does.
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

private const val requestEnableBt: Int = 1
