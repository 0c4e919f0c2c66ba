/*
 * Builds a menu of four buttons on the shared MenuScreen. Each click only navigates
 * mainNavController to a named route, so those route names must match the ones registered in the
 * navigation graph that owns the controller.
 */
package rs.welveza.malina.ui.user

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import rs.welveza.malina.R
import rs.welveza.malina.ui.common.MenuButton
import rs.welveza.malina.ui.common.MenuScreen

/** The purchase point's menu. */
@Composable
fun HomeScreen(mainNavController: NavController) {
    MenuScreen(R.string.home_screen_title) {
        MenuButton(stringResource(R.string.button_order)) { mainNavController.navigate("cooperatives") }
        MenuButton(stringResource(R.string.button_price_list)) { mainNavController.navigate("price-list") }
        MenuButton(stringResource(R.string.button_printed_purchases_orders)) { mainNavController.navigate("orders") }
        MenuButton(stringResource(R.string.button_specification)) { mainNavController.navigate("report-spec") }
    }
}
