package rs.welveza.malina.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import rs.welveza.malina.R
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupniBlok
import rs.welveza.malina.database.User
import rs.welveza.malina.ui.common.MenuButton
import rs.welveza.malina.ui.common.MenuScreen

/**
 * The administrator's menu. Each sync uploads all documents as the shift's block; the second shift
 * makes the database anew before it is filled from the server's answer.
 */
@Composable
fun AdminScreen(mainNavController: NavController, user: User) {
    val context = LocalContext.current
    val dbHelper = DBHelper(context, "malina.db", 2)

    fun sync(smena: String, recreateDatabase: Boolean) = dbHelper.getDataFromServer(
        dbHelper.serializeOtkupniBlok(OtkupniBlok(user.username, user.name, smena, dbHelper.getAllOrderDocuments())),
        context.applicationContext,
        recreateDatabase
    )

    MenuScreen(R.string.admin_screen_title) {
        MenuButton(stringResource(R.string.button_admin_screen_sync_first_shift)) { sync("1", false) }
        MenuButton(stringResource(R.string.button_admin_screen_sync_second_shift)) { sync("2", true) }
        MenuButton(stringResource(R.string.button_reports)) { mainNavController.navigate("reports") }
        MenuButton("Podešavanja") { mainNavController.navigate("settings") }
    }
}

/** The plate number that the reports' dialog asked for. */
@Composable
fun TransportScreen(number: String) {
    MenuScreen(R.string.transport_screen_title) {
        Text(text = number, fontSize = 20.sp)
    }
}
