/*
 * Shows an admin menu of three full-width buttons and an input dialog. Two buttons navigate
 * straight to fixed routes. The third sets a flag that ReportsScreen owns, which composes
 * RegInputDialog. The dialog keeps its own text state and reports it only through onConfirm,
 * leaving the screen to close it and choose where to go. The preview wraps the screen in the app
 * theme with a fresh navigation controller.
 */
package rs.welveza.malina.ui.admin

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import rs.welveza.malina.ui.theme.MalinaTheme

/**
 * The routes "report-spec" and "report-orders" must be registered in the graph behind
 * mainNavController, along with a route matching "report-transport/{value}". Navigation Compose
 * throws IllegalArgumentException when navigate is given a route that matches no destination.
 */
@Composable
fun ReportsScreen(
    mainNavController: NavController
) {
    val context = LocalContext.current
    // The flag is held with remember, not rememberSaveable, so it survives recomposition but
    // resets to false after a configuration change, which closes an open dialog.
    var showRegDialog by remember {mutableStateOf(false)}

    Surface(

        color = Color.White
    ) {
        Column(

            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),  // Add padding around the column
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The 32dp gap is added on top of the column's 16dp padding, so the first button
            // starts 48dp from the top edge.
            Spacer(modifier = Modifier.height(32.dp))
            // The button only flips the flag. The dialog itself is composed further down in this
            // Column while the flag stays true.
            Button(
                onClick = { showRegDialog = true },
                modifier = Modifier.fillMaxWidth()
                    .padding(10.dp),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0A4733),
                    contentColor = Color.White,  // White text and icon for content
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.DarkGray
                ),
            ) {Text(
                text = "Pregled broja tableice",
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )}
            // Each tap pushes a new entry because launchSingleTop is not set, so repeated taps
            // stack copies of the destination on the back stack.
            Button(
                onClick = { mainNavController.navigate("report-spec") },
                modifier = Modifier.fillMaxWidth()
                    .padding(10.dp),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0A4733),
                    contentColor = Color.White,  // White text and icon for content
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.DarkGray
                ),
            ) {Text(
                text = "Pregled reklama",
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )}
            // This navigates the same way as the button above, so repeated taps also add duplicate
            // back-stack entries.
            Button(
                onClick = { mainNavController.navigate("report-orders") },
                modifier = Modifier.fillMaxWidth()
                    .padding(10.dp),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0A4733),
                    contentColor = Color.White,  // White text and icon for content
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.DarkGray
                ),
            ) {Text(
                text = "Pregled zahteva",
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )}

            if (showRegDialog) {
                // The dialog closes before the number is checked. A blank number shows the Toast;
                // any other text goes into the route encoded, so a slash or '?' stays in it.
                RegInputDialog(
                    onDismiss = { showRegDialog = false },
                    onConfirm = { number ->
                        // Handle the number that was entered
                        showRegDialog = false
                        if (number.isBlank()) Toast.makeText(context, "Niste uneli broj tablice", Toast.LENGTH_LONG).show()
                        else mainNavController.navigate("report-transport/${Uri.encode(number)}")
                    }
                )
            }
        }
    }



}

private fun printAction(number: String) {
    println("Number entered: $number")
}

@Composable
fun RegInputDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // The state is remembered inside the dialog, so it is dropped when the flag turns false.
    // Reopening the dialog therefore starts with an empty field. TextFieldValue also carries the
    // selection, but only its text is passed out.
    var text = remember { mutableStateOf(TextFieldValue("")) }

    // Back press and taps outside the dialog go to the same onDismiss as the Odustani button, and
    // that callback only clears the screen's flag.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onConfirm(text.value.text) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0A4733),
                    contentColor = Color.White,  // White text and icon for content
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.DarkGray
                ),
            ) {
                Text("Potvrdi")
            }
        },
        dismissButton = {
            Button(onClick = onDismiss,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0A4733),
                    contentColor = Color.White,  // White text and icon for content
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.DarkGray
                ),
            ) {
                Text("Odustani")
            }
        },
        title = { Text("Unesite broj tablice") },
        text = {
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field shows only what onValueChange writes back into the state. Without that
                // assignment, typed characters would not appear.
                TextField(
                    value = text.value,
                    onValueChange = {text.value = it },
                    label = { Text("Broj tablice") }
                )
            }
        }
    )
}

@Preview
@Composable
fun PreviewReportsScreen() {
    // No graph is set on this controller, so the navigation buttons have no destinations while the
    // screen is previewed.
    val navController = rememberNavController()

    MalinaTheme {
        ReportsScreen(navController)
    }
}
