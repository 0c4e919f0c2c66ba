/*
 * Shows a placeholder settings page: a white full-screen surface with two text rows and a row of
 * two buttons, each of which pops the back stack of the NavController passed in. The screen keeps
 * no state of its own, so leaving it depends only on that controller's back stack.
 */
package rs.welveza.malina.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import rs.welveza.malina.ui.theme.MalinaTheme

/**
 * The NavController passed in should be the one that navigated here, so that popping its back
 * stack removes this destination; the Boolean result of popBackStack is ignored.
 */
@Composable
fun SettingsScreen(mainNavController: NavController) {

    Surface(color =Color.White) {
        // The Box fills the surface and TopCenter alignment pins the padded column to the top,
        // centred horizontally, instead of stretching it.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(16.dp)
            ) {

                // The first row says the section is not yet implemented; the second tells the user
                // to click to go back.
                ListItem(
                    headlineContent = {
                        Text(
                            "Sekcija još nije implementirana",
                        )
                    },
                )

                ListItem(
                    headlineContent = {
                        Text(
                            "Kliknite za povratak nazad",
                        )
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) on both buttons splits the row width equally once the 16dp spacer
                    // is taken out, and the padding applied after the weight insets 10dp within
                    // each share. The container colour is an ARGB literal whose leading FF makes
                    // it fully opaque.
                    Button(
                        onClick = { mainNavController.popBackStack() },
                        modifier = Modifier
                            .weight(1f)
                            .padding(10.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF0A4733),
                            contentColor = Color.White,
                            disabledContainerColor = Color.Gray,
                            disabledContentColor = Color.DarkGray
                        )
                    ) {
                        Text(text = "Nazad")
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    // This button has the same onClick, shape and colours as the first one, so
                    // either button returns to the previous screen.
                    Button(
                        onClick = { mainNavController.popBackStack() },
                        modifier = Modifier
                            .weight(1f)
                            .padding(10.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF0A4733),
                            contentColor = Color.White,
                            disabledContainerColor = Color.Gray,
                            disabledContentColor = Color.DarkGray
                        )
                    ) {
                        Text("Nazad")
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewSettingsScreen() {
    MalinaTheme {
    }
}
