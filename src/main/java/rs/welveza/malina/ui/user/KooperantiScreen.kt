/*
 * Shows a searchable list of the cooperatives that belong to one buying point, read from the local
 * database, and opens an items route for the one tapped. Each recomposition queries the rows again
 * and filters them by the search text kept in remembered state, then draws each match as a
 * clickable row. Two extension functions on MutableState make the state changes: one stores the
 * typed text, and the other records the tapped cooperative's id and navigates. A preview composes
 * the screen inside the app theme with a buying point built from fixed strings.
 */
package rs.welveza.malina.ui.user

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
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import rs.welveza.malina.R
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.Kooperant
import rs.welveza.malina.database.OtkupnoMesto
import rs.welveza.malina.ui.theme.MalinaTheme

@Composable
fun KooperantiScreen(mainNavController: NavController, otkupnoMesto: OtkupnoMesto) {
    val context = LocalContext.current
    // A new helper is built on every recomposition, with the database name and version 2 passed in
    // directly.
    val db = DBHelper(context, "malina.db", 2)

    // This query runs on every recomposition, so each keystroke in the search field reloads the
    // list from the database before filtering.
    val cooperatives = db.getCooperativesForBuyer(otkupnoMesto)
    val scrollState = rememberScrollState()
    // Typing updates this state, which recomposes the screen and reruns both the query and the
    // filter below.
    val cooperativeSearchState = remember { mutableStateOf("") }
    // Matches the search text against first name, last name or address, ignoring case
    val filteredCooperatives = cooperatives.filter {
        it.ime_koop.contains(cooperativeSearchState.value, ignoreCase = true)
                || it.prez_koop.contains(cooperativeSearchState.value, ignoreCase = true)
                || it.adr_koop.contains(cooperativeSearchState.value, ignoreCase = true)
    }
    // Holds the id of the last tapped cooperative and stays null until the first tap.
    val selectedCooperative = remember {
        mutableStateOf<String?>(null)
    }

    Surface(
        color = Color.White
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(id = R.string.cooperatives_screen_title),
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))
            OutlinedTextField(
                value = cooperativeSearchState.value,
                onValueChange = { cooperativeSearchState.onSearchChanged(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                textStyle = TextStyle(fontSize = 20.sp),
                label = { Text(text = "Search") }
            )
            // Only this inner column scrolls, so the title and search field stay fixed at the top
            // while the list moves. The 30dp bottom padding keeps the last row clear of the edge.
            Column(modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(bottom = 30.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top) {

                // Draws one row per match. For example, the search "pet" keeps a cooperative whose
                // first name is "Petar" or whose address is "Petrovac".
                filteredCooperatives.forEach { cooperative ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 10.dp)
                        .clickable {
                            selectedCooperative.onCooperativeClick(
                                mainNavController, cooperative
                            )
                        },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start) {
                        // weight(1f) lets the text take the rest of the row's width. It shows the
                        // first name, last name and address joined by single spaces.
                        Text(
                            text = cooperative.ime_koop + " " + cooperative.prez_koop + " " + cooperative.adr_koop,
                            modifier = Modifier.weight(1f),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Setting value notifies every composable that reads this state, so the field and the filtered
 * list redraw.
 */
fun MutableState<String>.onSearchChanged(text: String) {
    value = text
}

/**
 * Stores the id before navigating. For example, id_koop "7" goes to the route "items/7".
 */
fun MutableState<String?>.onCooperativeClick(mainNavController: NavController, cooperative: Kooperant) {
    value = cooperative.id_koop
    mainNavController.navigate("items/${cooperative.id_koop}")
}

@Preview(showBackground = true)
@Composable
fun PreviewCooperativesScreen() {
    val navController = rememberNavController()
    // Only the second field is filled, which is enough for the screen to compose in the preview.
    val otkupnoMesto = OtkupnoMesto("", "test user", "", "")

    MalinaTheme {
        KooperantiScreen(navController, otkupnoMesto)
    }
}
