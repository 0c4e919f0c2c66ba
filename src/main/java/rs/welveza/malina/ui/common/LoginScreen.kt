/*
 * Builds the login form and the layout every menu uses. Two fields held in remembered state feed
 * two buttons: one checks the pair against stored purchase points, the other against stored admin
 * users. A match is passed up through onLogin or onAdmin before navigating, so the caller already
 * holds it when the next screen opens. A miss only shows a toast and keeps the typed text.
 * MenuScreen and MenuButton give each menu the same title, spacing and button look.
 */
package rs.welveza.malina.ui.common

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import rs.welveza.malina.R
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.database.User

/**
 * A purchase point logs in with its id and password. The administrator logs in as a stored user,
 * or with anything while no user is stored yet, so that a new device can make its first sync.
 */
@Composable
fun LoginScreen(mainNavController: NavController, onLogin: (OtkupnoMesto) -> Unit, onAdmin: (User) -> Unit) {
    val context = LocalContext.current
    // A new helper is made on each recomposition, on the same file name and version that
    // AdminScreen and the tests use, so all of them read one database.
    val dbHelper = DBHelper(context, "malina.db", 2)
    // Both fields start empty and keep their text across recompositions.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    MenuScreen(R.string.app_name) {
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text(stringResource(R.string.username)) },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text(stringResource(R.string.password)) },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(16.dp))
        MenuButton(stringResource(R.string.login)) {
            // checkOtkupnoMesto answers with a pair of a found flag and the purchase point, and
            // only the flag decides; a wrong password or an empty id gives false.
            val (exists, otkupnoMesto) = dbHelper.checkOtkupnoMesto(username, password)
            if (exists) {
                // The purchase point is handed up before navigate, so the home route already has
                // it.
                onLogin(otkupnoMesto)
                mainNavController.navigate("home")
            } else Toast.makeText(context, R.string.error_message_01, Toast.LENGTH_SHORT).show()
        }
        MenuButton(stringResource(R.string.administrator)) {
            val (exists, user) = dbHelper.checkUser(username, password, "admin")
            // getAllUsers is read only when checkUser fails, because || stops at a true left side.
            if (exists || dbHelper.getAllUsers().isEmpty()) {
                // The placeholder has id -1 and the typed username, with empty strings in every
                // other field, so anything the admin menu sends from this user comes from those
                // values.
                onAdmin(if (exists) user else User(-1, username, "", "", ""))
                mainNavController.navigate("admin")
            } else Toast.makeText(context, R.string.error_message_01, Toast.LENGTH_SHORT).show()
        }
    }
}

@Composable
fun MenuScreen(title: Int, content: @Composable ColumnScope.() -> Unit) {
    Surface(color = Color.White) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title is a string resource id resolved here, so callers pass R.string values
            // rather than text.
            Text(text = stringResource(title), fontSize = 25.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(32.dp))
            // Content runs in the Column's scope, so the callers' items stack under the title,
            // centered horizontally.
            content()
        }
    }
}

@Composable
fun MenuButton(text: String, onClick: () -> Unit) {
    // Each button fills the width less 10 dp of padding on each side and shows white text on a
    // fixed dark fill.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF0A4733),
            contentColor = Color.White,
            disabledContainerColor = Color.Gray,
            disabledContentColor = Color.DarkGray
        )
    ) {
        Text(text = text, fontSize = 18.sp, textAlign = TextAlign.Center)
    }
}
