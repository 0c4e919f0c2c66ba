/*
 * Builds the Compose screen for one cooperative at one purchase point. It reads the cooperative's
 * details, its order documents and the price list through a DBHelper, then shows two lists, each
 * filtered by its own search field. Tapping an order goes through orderClick, which stores that
 * order in selectedOrder and sets showDialog; the block at the end then shows OrderDialog with
 * print, storno and close actions. Tapping a price-list item goes through itemClick, which
 * navigates to the quantity route for that cooperative and item.
 */
package rs.welveza.malina.ui.user

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import rs.welveza.malina.R
import rs.welveza.malina.database.Artikal
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupniList
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.ui.common.MenuButton
import rs.welveza.malina.ui.theme.MalinaTheme

private const val MAX_LENGTH = 20

@Composable
fun ItemsScreen(
    mainNavController: NavController,
    otkupnoMesto: OtkupnoMesto,
    cooperativeId: String
) {
    val context = LocalContext.current
    // The helper is opened on file "malina.db" with version 2. The queries below run in the
    // composable body, so they run again whenever ItemsScreen recomposes, for example after either
    // search field changes.
    val dbHelper = DBHelper(context, "malina.db", 2)
    //cooperative details
    val kooperant = dbHelper.getCooperativeById(cooperativeId)
    //orders document
    val orderList = dbHelper.getCooperativeOrderDocuments(cooperativeId, otkupnoMesto.id_otkm)

    // Feeds the lower list, which is filtered by allItemSearchString and skips zero-priced
    // entries.
    val priceList = dbHelper.getPriceList()
    val scrollState = rememberScrollState()

    // Both filters start empty, and contains("") is true for every string, so both lists show
    // every row until the user types.
    val orderedItemSearchString = remember { mutableStateOf("") }
    val allItemSearchString = remember { mutableStateOf("") }

    val selectedItemName = remember { mutableStateOf<String?>(null) }
    // orderClick writes showDialog and selectedOrder together, and the block after the Surface
    // reads both. The dialog flag stays true until onDismiss sets it back to false.
    val showDialog = remember { mutableStateOf(false) }
    val selectedOrder = remember { mutableStateOf<OtkupniList?>(null) }

    Surface(color = Color.White) { // Set background color to white
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title
            Text(
                text = stringResource(R.string.items_screen_title),
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Cooperative name, surname and details
            Text(
                text = "${kooperant.ime_koop} ${kooperant.prez_koop} ${kooperant.adr_koop}",
                color = Color.Red,
                fontSize = 24.sp
            )
            Spacer(modifier = Modifier.height(32.dp))

            // Field for input
            OutlinedTextField(
                value = orderedItemSearchString.value, // Bind the value from the state
                onValueChange = { filter -> orderedItemSearchString.value = filter },
                label = { Text(text = stringResource(R.string.orders_item_search)) },
                textStyle = TextStyle(
                    fontSize = 20.sp  // Set the font size here
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
            )

            // Orders section
            Column(
                modifier =Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFD5E7E1)), //document color
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Matching ignores case and accepts any substring, so typing "mal" keeps an item
                // named "Malina". Rows whose otkupljivacStorno flag is true get a red background,
                // and every row opens the order dialog on tap.
                orderList.filter { it.itemName.contains(orderedItemSearchString.value, ignoreCase = true) }.forEach { orderDocument ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp) // Set padding here
                            .background(if (orderDocument.otkupljivacStorno) Color.Red else Color.Transparent)
                            .clickable { orderClick(orderDocument, selectedOrder, showDialog) },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label joins the name, net amount and unit. For example, itemName
                        // "Malina", net 12.5 and itemUnit "kg" show as "Malina (12.5 kg)".
                        Text(
                            text = "${orderDocument.itemName} (${orderDocument.net} ${orderDocument.itemUnit})",
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .weight(1f) // Allocate more space to the text
                                .padding(horizontal = 20.dp)
                        )
                    }
                }
            }

            // Field for input
            OutlinedTextField(
                value = allItemSearchString.value, // Bind the value from the state
                onValueChange = { filter -> allItemSearchString.value = filter },
                label = { Text(text = stringResource(R.string.all_items_search)) },
                textStyle = TextStyle(
                    fontSize = 20.sp  // Set the font size here
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
            )

            // Items section
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The zero-price check compares text, so only a cena_art exactly equal to "0" is
                // hidden. A value such as "0.00" would still be listed.
                priceList.filter { it.naziv_art.contains(allItemSearchString.value, ignoreCase = true) }.forEach { item ->
                    // Hide price list items with price zero
                    if(item.cena_art != "0") {
                        // A tap passes the item and cooperativeId to itemClick, which leaves this
                        // screen for the quantity route.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 2.dp)
                                .clickable { itemClick(selectedItemName, item, mainNavController, cooperativeId) },
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = item.naziv_art,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .weight(1f) // Allocate more space to the text
                                    .padding(5.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the scrolling Column, so it overlays the whole screen. Print
    // navigates through itemsScreenPrint, and storno hands the order to dbHelper.Storno.
    if (showDialog.value) {
        OrderDialog(
            order = selectedOrder.value,
            onDismiss = { showDialog.value = false },
            onPrint = { itemsScreenPrint(mainNavController, it) },
            onStorno = { otkupniList -> dbHelper.Storno(otkupniList) }
        )
    }
}

/**
 * Wraps the order details in a platform dialog with a white, large-shaped surface. All actions
 * come in as callbacks, so this composable does no navigation or database work itself.
 */
@Composable
fun OrderDialog(
    order: OtkupniList?,
    onDismiss: () -> Unit,
    onPrint: (OtkupniList) -> Unit,
    onStorno: (OtkupniList) -> Unit
) {
    // A back press or a tap outside the dialog calls onDismiss. In ItemsScreen that clears
    // showDialog and removes the dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties()
    ) {
        Surface(
            shape = MaterialTheme.shapes.large,
            color = Color.White
        ) {
            // The content receives order as nullable too.
            orderDialogContent(
                order = order,
                onDismiss = onDismiss,
                onPrint = onPrint,
                onStorno = onStorno
            )
        }
    }
}

/**
 * Renders ItemsScreenPre, which builds the real ItemsScreen, DBHelper queries included, with empty
 * identifiers.
 */
@Preview(showBackground = true)
@Composable
fun PreviewItemsScreen() {
    MalinaTheme {
        MalinaTheme {
            ItemsScreenPre()
        }
    }
}

/**
 * The order is stored before the flag is raised, so the dialog already has a non-null order when
 * it first composes.
 */
fun orderClick(order: OtkupniList, selectedOrder: MutableState<OtkupniList?>, showDialog: MutableState<Boolean>) {
    selectedOrder.value = order
    showDialog.value = true
}

/**
 * Builds the route from both ids. For example, cooperativeId "17" and id_art "5" give
 * "quantity/17/5".
 */
fun itemClick(selectedItemName: MutableState<String?>, item: Artikal, mainNavController: NavController, cooperativeId: String) {
    selectedItemName.value = item.naziv_art
    mainNavController.navigate("quantity/$cooperativeId/${item.id_art}")
}

// The dialog's print opens the document's print route.
fun itemsScreenPrint(mainNavController: NavController, order: OtkupniList) = mainNavController.navigate("print/${order.documentId}")

@Composable
fun orderDialogContent(order: OtkupniList?, onDismiss: () -> Unit, onPrint: (OtkupniList) -> Unit, onStorno: (OtkupniList) -> Unit) {
    // With no order selected, nothing is drawn inside the dialog surface, although the dialog
    // itself stays open.
    if (order == null) return
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = order.documentId, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(text = order.dateTime)
        Text(text = "${order.itemName} (${order.net} ${order.itemUnit})")
        Text(text = "${stringResource(R.string.crate_in)}: ${order.crateIn} ${order.crateInType}")
        Text(text = "${stringResource(R.string.crate_out)}: ${order.crateOut} ${order.crateOutType}")
        // Navigation to the print route happens first, then onDismiss closes the dialog.
        MenuButton(stringResource(R.string.print_option)) {
            onPrint(order)
            onDismiss()
        }
        // The order is handed to the storno callback first and the dialog is closed after it. The
        // label is a literal, unlike the print option's string resource.
        MenuButton("Storno") {
            onStorno(order)
            onDismiss()
        }
        // Close has no other effect; it passes onDismiss straight through as the button action.
        MenuButton("Zatvori", onDismiss)
    }
}

@Composable
fun ItemsScreenPre() {
    // Supplies a fresh NavController, an OtkupnoMesto with four empty fields and an empty
    // cooperative id, so every query in ItemsScreen runs with empty keys.
    ItemsScreen(rememberNavController(), OtkupnoMesto("", "", "", ""), "")
}
