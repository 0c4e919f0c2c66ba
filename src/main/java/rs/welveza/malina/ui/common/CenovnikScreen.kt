/*
 * Builds a scrollable price-list screen from the rows that DBHelper.getPriceList returns. Each row
 * shows an item name on the left and its price and unit on the right, and rows priced "0" are
 * skipped. The helper is created and queried in the composable body, so the read runs on every
 * recomposition. The preview wraps the screen in MalinaTheme with a fresh navigation controller.
 */
package rs.welveza.malina.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import rs.welveza.malina.R
import rs.welveza.malina.database.Artikal
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.ui.theme.MalinaTheme

/**
 * The navigation controller is accepted but never read, hence the suppressed warning.
 */
@Composable
fun CenovnikScreen(
    @Suppress("UNUSED_PARAMETER") mainNavController: NavController
) {
    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    // Not wrapped in remember, so each recomposition builds a new helper with the file name
    // "malina.db" and the number 2.
    val dbHelper = DBHelper(
        LocalContext.current,
        "malina.db",
        2
    )
    // The query runs synchronously during composition, and rows are shown in the order returned.
    val tableData: List<Artikal> = dbHelper.getPriceList()

    Surface(
        color = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(16.dp)
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.price_list_screen_title),
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The check is an exact string match, so a price of "0.00" would still be listed.
            for (art in tableData) {
                // items priced "0" are not listed
                if (art.cena_art != "0") {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            // padding od subitema
                            .padding(horizontal = 20.dp, vertical = 2.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f gives the name all width left over after the fixed 150dp price
                        // column, so long names wrap instead of pushing the price.
                        Text(
                            text = art.naziv_art,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Bold
                        )
                        // For example, price "350" and unit "kg" render as "350 RSD/kg",
                        // right-aligned.
                        Text(
                            text = art.cena_art + " RSD/" + art.jm_art,
                            modifier = Modifier.width(150.dp),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.End
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewPriceListScreen() {
    MalinaTheme {
        // The preview also builds a DBHelper and queries it through the preview's context.
        CenovnikScreen(
            rememberNavController()
        )
    }
}
