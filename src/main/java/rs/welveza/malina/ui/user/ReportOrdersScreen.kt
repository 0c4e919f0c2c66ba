/*
 * Two composables list purchase order documents read from the local database through DBHelper. One
 * shows only the documents of a given purchase point and lets the user pick one to print. The
 * other shows every document, and its rows do nothing when clicked. Each time either function
 * runs, it builds a DBHelper, reloads the order list and looks up each row's cooperative to show
 * its address. In the per-point screen, a click stores the document id and opens a dialog, and
 * confirming the dialog navigates to the print route with that id.
 */
package rs.welveza.malina.ui.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import rs.welveza.malina.R
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupniList
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.ui.theme.MalinaTheme

/**
 * ReportOrdersScreen renders the list of order documents
 * of the given purchase point.
 * Clicking on individual order runs:
 *  showDialog for printing.
 */
@Composable
fun ReportOrdersScreen(mainNavController: NavController, otkupnoMesto: OtkupnoMesto) {
    val context = LocalContext.current
    // The helper is built again on every recomposition rather than remembered; it uses the same
    // database name and version as the administrator screen.
    val dbHelper = DBHelper(context, "malina.db", 2)


    // The list is a plain local, not Compose state, so it is read from the database again whenever
    // this function recomposes, for example when showDialog changes.
    var orders = emptyList<OtkupniList>()
    // showDialog and documentId are remembered, so they survive recomposition. A row click sets
    // documentId before showDialog, so the confirm button always has an id to read.
    var showDialog by remember { mutableStateOf(false) }
    //to be printed
    var documentId by remember { mutableStateOf("") }


    //Update list
    orders = dbHelper.getBuyerOrderDocuments(otkupnoMesto.id_otkm)
    //Screen can be scrolled
    val scrollState = rememberScrollState()

    // The dialog is composed only while showDialog is true. Every button and the dismiss request
    // set it back to false. Confirming with documentId "17" navigates to "print/17".
    if (showDialog) {

        // Default properties let the dialog close on back press or a tap outside, and either one
        // reaches onDismissRequest.
        val properties = DialogProperties()
        //overlay
        AlertDialog(onDismissRequest = { showDialog = false }, confirmButton = {

            TextButton(
                onClick = {
                    showDialog = false
                    mainNavController.navigate("print/$documentId")

                }) { Text(stringResource(R.string.print_option)) }
        }, dismissButton = {

            TextButton(onClick = {
                showDialog = false

            }) { Text(stringResource(R.string.turn_back_button)) }
        }, title = {
            Text(
                text = stringResource(R.string.report_orders_dialog_title),

                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                textAlign = TextAlign.Left,
                softWrap = true
            )
        }, text = {
            Text(
                stringResource(R.string.report_orders_dialog_text1),

                fontSize = 18.sp,
                color = Color.Black,
                textAlign = TextAlign.Left,
                softWrap = true,
                modifier = Modifier.padding(top = 12.dp)
            )

        }, properties = properties
        )
    }

    Surface(color = Color.White) {

        // Padding is applied before verticalScroll, so the 16 dp margin stays fixed while the
        // content scrolls inside it. The remembered scrollState keeps the position across
        // recompositions.
        Column(
            modifier =

            Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(scrollState),

            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {


            Text(
                text = stringResource(R.string.report_orders_screen_title),
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))

        //Display order in the list
            orders.forEach { order ->

                Button(
                    //Prepare document for printing

                    onClick = {
                        documentId = order.documentId
                        showDialog = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF0A4733),
                        contentColor = Color.White,
                        // not used
                        disabledContainerColor = Color.Gray,
                        disabledContentColor = Color.DarkGray
                    )

                ) {
                    // The label has three lines: the document id, a blank line, then cooperative
                    // name with address, and finally item, net amount and unit. For example, id
                    // 17, cooperative A at address B, item X, net 120 and unit kg render as
                    // "17\n\nA B \nX 120 kg ". The address comes from one getCooperativeById call
                    // per row on each recomposition.
                    Text(
                        text = "${order.documentId}\n\n${order.cooperativeName} ${dbHelper.getCooperativeById(order.cooperative).adr_koop} \n${order.itemName} ${order.net} ${order.itemUnit} ",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),

                    )
                }

            }
        }
    }
}
/**
 * This screen uses the same layout as ReportOrdersScreen but takes no purchase point. It loads
 * documents from all points with getAllOrderDocuments, has no dialog and no remembered state, and
 * its row buttons have an empty click action.
 */
@Composable
fun ReportAdministratorOrdersScreen(mainNavController: NavController) {
    val context = LocalContext.current
    val dbHelper = DBHelper(context, "malina.db", 2)


    // There is no state here to trigger recomposition, so the list refreshes only when the caller
    // recomposes this screen.
    var orders = emptyList<OtkupniList>()


    //Update list
    orders = dbHelper.getAllOrderDocuments()
    //Screen can be scrolled
    val scrollState = rememberScrollState()


    Surface(color = Color.White) {

        Column(
            modifier =

            Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(scrollState),

            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {


            Text(
                text = stringResource(R.string.report_orders_screen_title),
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))

            //Display order in the list
            orders.forEach { order ->

                Button(
                    onClick = {
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF0A4733),
                        contentColor = Color.White,
                        // not used
                        disabledContainerColor = Color.Gray,
                        disabledContentColor = Color.DarkGray
                    )

                ) {
                    // This uses the same three-line label format as the per-point screen and also
                    // runs one cooperative lookup per row.
                    Text(
                        text = "${order.documentId}\n\n${order.cooperativeName} ${dbHelper.getCooperativeById(order.cooperative).adr_koop} \n${order.itemName} ${order.net} ${order.itemUnit} ",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Left,
                        style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),

                    )
                }

            }
        }
    }

}

/**
 * The preview wraps nothing in MalinaTheme, so it shows only the background.
 */
@Preview(showBackground = true)
@Composable
fun PreviewReportOrdersScreen() {
    MalinaTheme {
    }

}
