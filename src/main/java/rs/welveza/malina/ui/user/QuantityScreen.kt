/*
 * A Compose screen where the user enters the gross weight, the number and type of incoming crates,
 * and the number and type of outgoing crates, then saves these as an order through DBHelper. Each
 * edit to gross weight, crate count or incoming crate type calls calculateNet, which writes the
 * formatted result into the net-weight state shown in a read-only field. Choosing a crate type
 * sets a flag that swaps the form for a CrateOptionsList dialog; the selection is written back and
 * the flag cleared. Saving recomputes net, checks it, builds a document id with
 * getCurrentDateWithRandomString and navigates up once the insert returns a row id.
 */
package rs.welveza.malina.ui.user

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.layout.Spacer
import androidx.navigation.NavController
import rs.welveza.malina.R
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.Gajbica
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.ui.theme.MalinaTheme
import java.util.Calendar
import kotlin.random.Random

/**
 * Longest text accepted in the gross-weight and crate-in fields; an edit that would exceed it is
 * dropped, so the field keeps its previous value.
 */
private const val MAX_LENGTH = 20
/**
 * otkupnoMesto, cooperativeId and itemId are not read by the form itself; they are passed
 * unchanged to createOrder when the user saves.
 */
@Composable
fun QuantityScreen(
    mainNavController: NavController,
    otkupnoMesto: OtkupnoMesto,
    cooperativeId: String,
    itemId: String,
    printerConnected: Boolean
) {
    val context = LocalContext.current
    val dbHelper = DBHelper(context, "malina.db", 2)
    val scrollState = rememberScrollState()

    // The crate list is loaded here and given to both selection dialogs, so both offer the same
    // options.
    val gajbice = dbHelper.getAllGajbice()
    // All form values are kept as raw text and parsed only when needed, so a partly typed number
    // such as "12." stays in the field while it fails to parse.
    val grossQuantityState = remember { mutableStateOf("") }
    val crateInState = remember { mutableStateOf("") }
    // Outgoing crates start at "0", so a save where the user never touches this field stores zero
    // outgoing crates.
    val crateOutState = remember { mutableStateOf("0") }
    val netQuantityState = remember { mutableStateOf("") }
    val showInputList = remember { mutableStateOf(false) }
    val showOutputList = remember { mutableStateOf(false) }
    val crateInTypeState = remember { mutableStateOf("") }
    val crateOutTypeState = remember { mutableStateOf("") }

    // Net weight in kg: gross weight minus the tare of the incoming crates (crate mass is in grams)
    fun calculateNet(crateInState: MutableState<String>, grossQuantityState: MutableState<String>, crateInTypeState: MutableState<String>, dbHelper: DBHelper, netQuantityState: MutableState<String>): Double {
        // Each input is parsed again on every call from the current state values, so the result
        // never depends on which field changed last.
        val crateIn = crateInState.value.toIntOrNull()
        val grossQuantity = grossQuantityState.value.toDoubleOrNull()
        var net = 0.0
        if (crateIn != null && grossQuantity != null && crateInTypeState.value.length > 0) {
            val gajbica = dbHelper.getGajbicaById(crateInTypeState.value)
            // Crate mass is multiplied by the crate count and divided by 1000 to turn grams into
            // kilograms. For example, gross 12.5 with 10 crates of 250 g gives 12.5 - 2.5 = 10.0.
            val netQuantity = grossQuantity - ((crateIn * gajbica.masa.toDouble()) / 1000)
            // A zero or negative result, such as gross 2 with 10 crates of 250 g (2 - 2.5 = -0.5),
            // shows "0.00" and returns 0.0, which the save button then rejects.
            if (netQuantity > 0) {
                // String.format uses the default locale, so the shown text can carry a comma as
                // the decimal separator.
                netQuantityState.value = String.format("%.2f", netQuantity)
                net = netQuantity
            }
            else netQuantityState.value = "0.00"
        } else {
            // Missing or unparsable gross weight or crate count, or no incoming crate type, also
            // shows "0.00" and returns 0.0.
            netQuantityState.value = "0.00"
        }
        return net
    }

    Surface(color = Color.White) {
        // The dialog replaces the form while either flag is set. The remembered states are created
        // above this branch, so typed values survive the switch.
        if (showInputList.value) {
            CrateOptionsList(
                gajbice, {
                    // Dismissing the dialog without a choice passes an empty string, which clears
                    // the selection stored here. The net is recomputed right away, so it drops to
                    // "0.00".
                    crateInTypeState.value = it
                    showInputList.value = false
                    calculateNet(crateInState, grossQuantityState, crateInTypeState, dbHelper, netQuantityState)
                }, crateInTypeState.value)
        } else if (showOutputList.value) {
            CrateOptionsList(gajbice, {
                // No net recomputation is needed here, because the outgoing crate type does not
                // affect the net weight.
                crateOutTypeState.value = it
                showOutputList.value = false
            }, crateOutTypeState.value)
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .padding(bottom = 30.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title
                Text(
                    text = stringResource(R.string.quantity_screen_title),
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Gross quantity
                OutlinedTextField(
                    value = grossQuantityState.value,
                    onValueChange = {
                        if (it.length <= MAX_LENGTH) {
                            grossQuantityState.value = it
                            calculateNet(crateInState, grossQuantityState, crateInTypeState, dbHelper, netQuantityState)
                        }
                    },
                    label = { Text(stringResource(R.string.gross_quantity)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    maxLines = 1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Gajbice ulaz
                OutlinedTextField(
                    value = crateInState.value,
                    onValueChange = {
                        if (it.length <= MAX_LENGTH) {
                            crateInState.value = it
                            calculateNet(crateInState, grossQuantityState, crateInTypeState, dbHelper, netQuantityState)
                        }
                                    },
                    label = { Text(stringResource(R.string.crate_in)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    maxLines = 1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )
                // Crate input selection button
                Button(
                    onClick = {
                        showInputList.value = true
                              },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        Color(0xFF0A4733),
                        Color.White,
                        Color.Gray,
                        Color.DarkGray
                    )
                ) {
                    // The label looks up the selected crate by id on every recomposition to show
                    // its id and mass in grams.
                    Text(
                        text = if (crateInTypeState.value.isNotEmpty())
                            dbHelper.getGajbicaById(crateInTypeState.value).let { "${it.id} (${it.masa} g)" }
                        else stringResource(R.string.select_crate)
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Net quantity
                OutlinedTextField(
                    value = netQuantityState.value,
                    onValueChange = { },
                    enabled = false,
                    label = { Text(stringResource(R.string.net_quantity)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    maxLines = 1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )
                // The net field is read-only and disabled, and its onValueChange ignores input, so
                // netQuantityState changes only through calculateNet.
                Spacer(modifier = Modifier.height(32.dp))
                // Crates out
                OutlinedTextField(
                    value = crateOutState.value,
                    onValueChange = {
                        crateOutState.value = it
                    },
                    label = { Text(stringResource(R.string.crate_out)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    maxLines = 1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )
                // Crate output selection button
                Button(
                    onClick = { showOutputList.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        Color(0xFF0A4733),
                        Color.White,
                        Color.Gray,
                        Color.DarkGray
                    )
                ) {
                    // Same lookup as the incoming-crate label, driven by the outgoing crate type.
                    Text(
                        text = if (crateOutTypeState.value.isNotEmpty())
                            dbHelper.getGajbicaById(crateOutTypeState.value).let { "${it.id} (${it.masa} g)" }
                        else stringResource(R.string.select_crate)
                    )
                }
                Spacer(modifier = Modifier.height(32.dp))
                // Back button
                Button(
                    onClick = { mainNavController.navigateUp() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        Color(0xFFBDC4C1),
                        Color.White,
                        Color.Gray,
                        Color.DarkGray
                    )
                ) {
                    // Going back discards everything typed, since nothing is written to the
                    // database before save.
                    Text(text = stringResource(R.string.button_back))
                }
                // Save button
                Button(
                    onClick = {
                        val netQuantity = calculateNet(crateInState, grossQuantityState, crateInTypeState, dbHelper, netQuantityState)
                        if (netQuantity > 0 && crateOutTypeState.value.isNotEmpty()) {
                            val crateIn = crateInState.value.toIntOrNull() ?: 0
                            val crateOut = crateOutState.value.toIntOrNull() ?: 0
                            // Gross weight is stored as typed. Net weight is stored as the
                            // formatted two-decimal text shows it, whatever the decimal separator.
                            val rowId = dbHelper.createOrder(
                                context,
                                otkupnoMesto,
                                cooperativeId,
                                itemId,
                                grossQuantityState.value.toDouble(),
                                netQuantityState.value.replace(',', '.').toDouble(),
                                crateIn,
                                crateInTypeState.value,
                                crateOut,
                                crateOutTypeState.value,
                                getCurrentDateWithRandomString()
                            )
                            // The screen closes only when createOrder returns something other than
                            // -1. On -1 the user stays on the form with no message.
                            if (rowId != -1L) mainNavController.navigateUp()
                        } else {
                            // The same message covers both failures: a net weight that is not
                            // positive, and a missing outgoing crate type.
                            Toast.makeText(context, R.string.quantity_invalid, Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        Color(0xFF0A4733),
                        Color.White,
                        Color.Gray,
                        Color.DarkGray
                    )
                ) {
                    Text(text = stringResource(R.string.button_save))
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewQuantityScreen() {
    MalinaTheme() {
    }
}

/**
 * Builds the documentId passed to createOrder. It has the form yyyyMMdd-RRRRRHHmmss followed
 * by milliseconds. Uniqueness rests on the timestamp plus the random part and is not checked.
 */
fun getCurrentDateWithRandomString(): String {
    // Every field is read from one Calendar instance, so all parts come from the same instant.
    val calendar = Calendar.getInstance()
    val year = calendar.get(Calendar.YEAR)
    // Calendar.MONTH counts from zero, so one is added before the month is padded to two digits,
    // giving 03 for March.
    val month = calendar.get(Calendar.MONTH) + 1
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    val second = calendar.get(Calendar.SECOND)
    // Milliseconds are formatted with plain %d, so this last part is between one and three digits
    // long and the id length varies.
    val millisecond = calendar.get(Calendar.MILLISECOND)
    val randomNumbers = Random.nextInt(100, 100000) // Zero-padded to five digits in the result
    return String.format("%d%02d%02d-%05d%02d%02d%02d%d", year, month, day, randomNumbers, hour, minute, second, millisecond)
}

/**
 * Shows one button per crate, labelled with its id and mass. Tapping a button reports that id, and
 * dismissing the dialog reports an empty string. The button whose id equals selected gets the dark
 * colour, and the others are grey.
 */
@Composable
fun CrateOptionsList(options: List<Gajbica>, onDismiss: (String) -> Unit, selected: String) {
    // The outside-tap dismissal reuses the selection callback with an empty id, so callers treat
    // it as clearing the choice.
    Dialog(onDismissRequest = { onDismiss("") }) {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        options.forEachIndexed { index, option ->
            Button (
                onClick = { onDismiss(option.id) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                colors = ButtonDefaults.buttonColors(
                    if (selected == option.id) Color(0xFF0A4733) else Color(0xFFBDC4C1),
                    Color.White,
                    Color.Gray,
                    Color.DarkGray
                )
            ) {
                // The label uses the same "id (mass g)" text as the selection buttons on the form,
                // so the chosen entry reads the same in both places.
                Text(text = "${option.id} (${option.masa} g)")
            }
        }
        }
    }
}
