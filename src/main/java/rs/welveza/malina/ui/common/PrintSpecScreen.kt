/*
 * Shows the purchase documents (OtkupniList) that are not cancelled, with their total quantity and
 * total value including VAT, and can send the same list to a printer as ZPL text. PrintSpecScreen
 * reads every document through DBHelper, filters them, sums net and calls calculateSumNetItemPrice
 * for the total value. Each row is drawn by OtkupniListItem. The print button passes the filtered
 * list to createSpecZPL, and printSpec writes the result to the caller's OutputStream. The value
 * of one document is net times itemPrice times (1 + VAT/100), and it is worked out the same way in
 * three places.
 */
package rs.welveza.malina.ui.common

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.io.OutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import rs.welveza.malina.database.Artikal
import rs.welveza.malina.database.DBHelper
import rs.welveza.malina.database.OtkupniList

@Composable
fun PrintSpecScreen(mainNavController: NavController, outputStream: OutputStream, context: Context, documentId: String? = null) {
    // Neither the helper nor the query below is wrapped in remember, so both run again each time
    // this composable recomposes.
    val dbHelper = DBHelper(context, "malina.db", 2)
    val otkupniListovi = dbHelper.getAllOrderDocuments()
    // Only entries whose otkupljivacStorno equals false (and, given a documentId, only that
    // document) are listed, summed and printed. The printout gets this same list, so its totals
    // match the screen.
    val filteredList = otkupniListovi.filter {
        it.otkupljivacStorno == false && (documentId == null || it.documentId == documentId)
    }
    var sumNet = 0.0

    // Calculate total net
    for (otkupniList in filteredList) {
        // An empty list leaves the sum at 0.0, which shows as "0.00". Two entries with net 10.5
        // and 4.25 give 14.75.
        sumNet += otkupniList.net
    }

    // Format sumNet to two decimal places
    val formattedSumNet = "%.2f".format(sumNet)

    // Calculate total value (net * itemPrice) including VAT
    val sumNetItemPrice = calculateSumNetItemPrice(filteredList, dbHelper)
    // "%.2f" uses the default locale, so the decimal separator may be a comma rather than a point.
    val formattedSumNetItemPrice = "%.2f".format(sumNetItemPrice)

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(bottom = 50.dp)) {
        // Add a Spacer with the specified height
        Spacer(modifier = Modifier.height(32.dp))

        // The ZPL is built and written inside the click handler itself. The lateinit error is
        // caught before the general Exception. Both handlers only print a message to standard
        // output and change nothing on screen, so a failed print shows nothing to the user.
        Button(
            onClick = {
                try {
                    val zplData = createSpecZPL(filteredList, dbHelper)
                    printSpec(outputStream, zplData)
                } catch (e: UninitializedPropertyAccessException) {
                    println("Caught UninitializedPropertyAccessException: ${e.message}")
                } catch (e: Exception) {
                    println("An error occurred: ${e.message}")
                }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF0A4733),
                contentColor = Color.White,
                disabledContainerColor = Color.Gray,
                disabledContentColor = Color.DarkGray
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            Text("Štampaj specifikaciju")
        }

        Text(
            text = "Specifikacija otkupnih listova:",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyLarge
        )

        LazyColumn {
            // Numbered from 1, as the printout is.
            itemsIndexed(filteredList) { index, otkupniList ->
                OtkupniListItem(index, otkupniList, dbHelper)
            }
        }

        // The 150 dp start padding pushes both totals toward the right, below the list.
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                text = "Kolicina: $formattedSumNet kg",
                modifier = Modifier
                    .padding(start = 150.dp),
                style = MaterialTheme.typography.bodyMedium
            )

            // Display formatted total value including VAT
            Text(
                text = "Ukupna vrednost sa pdv nadoknadom: $formattedSumNetItemPrice rsd",
                modifier = Modifier
                    .padding(start = 150.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Draws one row. The zero-based index is shown plus one. The article is looked up once per row,
 * each time the row composes, to get its VAT rate.
 */
@Composable
fun OtkupniListItem(index: Int, otkupniList: OtkupniList, dbHelper: DBHelper) {
    val item = dbHelper.getArtikalById(otkupniList.item)
    // pdv_st_art holds a percentage as text, and text that is not a number counts as 0. For
    // example, "8" gives 0.08, so net 100 at itemPrice 50 is worth 100 * 50 * 1.08 = 5400.00.
    val pdv = getDoubleFromString(item.pdv_st_art) / 100
    val vrednostSaPdv = otkupniList.net * otkupniList.itemPrice * (1 + pdv)

    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        Row(modifier = Modifier.padding(start = 8.dp)) {

            Text(
                text = "${index + 1}. Otkupni list broj ${otkupniList.documentId} ",
                style = MaterialTheme.typography.bodySmall
            )
        }

        Row(modifier = Modifier.padding(start = 8.dp)) {
            Text(
                text = "od ${otkupniList.dateTime}, ",
                style = MaterialTheme.typography.bodySmall
            )
            // The unit comes from the document's itemUnit, while the printout uses the article's
            // jm_art.
            Text(
                text = "${otkupniList.net} ${otkupniList.itemUnit}, ",
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = "iznos sa pdv nadoknadom ${String.format("%.2f", vrednostSaPdv)} rsd",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Returns the sum of every document's value including VAT, and returns 0.0 for an empty list.
 * Articles are cached by item id, so each distinct article is read from the database once per
 * call. Example: two documents of one article at VAT "10", 10 kg and 5 kg, both at price 100, give
 * 1100 + 550 = 1650 with a single lookup.
 */
fun calculateSumNetItemPrice(filteredList: List<OtkupniList>, dbHelper: DBHelper): Double {
    var sumNetItemPrice = 0.0
    val itemCache = mutableMapOf<String, Artikal>()
    for (otkupniList in filteredList) {
        val item = itemCache.getOrPut(otkupniList.item) {
            dbHelper.getArtikalById(otkupniList.item)
        }

        val pdv = getDoubleFromString(item.pdv_st_art) / 100
        val vrednostSaPdv = otkupniList.net * otkupniList.itemPrice * (1 + pdv)
        sumNetItemPrice += vrednostSaPdv
    }
    return sumNetItemPrice
}

/**
 * String.toByteArray() encodes as UTF-8 by default. flush pushes the bytes out at once. The stream
 * is not closed, so the caller keeps ownership and can print again.
 */
fun printSpec(outputStream: OutputStream, zplData: String) {
    val bytes = zplData.toByteArray()
    outputStream.write(bytes)
    outputStream.flush()
}

/**
 * Builds one complete ZPL job: a header, one text block per document, and a footer. The label
 * length grows by 120 dots per document on top of a fixed 1250, so 3 documents give 3 * 120 + 1250
 * = 1610. pos begins at 620, just below the title at 582. Each block uses pos+20 to pos+100, and
 * then pos moves down by 120. In the header, ^MNN selects continuous media, ^LL sets the label
 * length and ^JUS saves that setting before the real format opens with ^XA.
 */
fun createSpecZPL(otkupniListovi: List<OtkupniList>, dbHelper: DBHelper): String {
    val labelLength = otkupniListovi.size * 120 + 1250
    var pos = 620
    // Initial part of the ZPL script
    var zplData = """
                
        
                
^XA^MNN^LL$labelLength^XZ^XA^JUS^XZ

^XA

^FX Top section with logo, name and address.
^FX logo image
^FO15,50^GFA,9730,9730,70,,:::::::::::S01JF8,R03LFE,Q01NFC,Q0PF8,P07QF,O01RFC,O07SF,N01TFC,N03TFE,N07UF8,N0VFE,N0WF,N0WF8,N07VFE,N03WF,X0NF8,g0LFC,g07KFE,g03LF,g01LF8,g01LFC,gG0LFE,gG0MF,g01MF8,:M07LF8K03MFC,L03QF007MFE,L07gGFE,L0gIF,K01gIF8,:K03gIFC,:K03gIF8,:K03gGFDE,K03YFC,K03YFgI03EgS0F8,K03XFEV07FFCI07EgS0FCgK03FFC,K03XF8U03JFC007EgS0FCgJ03JFC,K03XF8U0KFE007EgS0FCgJ07JFC,K03XFU01KFE007EgS0FCgI01KFC,K03WFEU03KFE007EgS0FCgI03KFC,K03WFEJ0FP03FE00FE007EgS0FCgI03FF83FC,K03WFE001IF8N07FM07EgS0FCgI07F8,K03WFE003IFEN07EM03EgS0F8gI07E,K03WFE007IFEN07EiM0FE,K01WFE00KFN0FCiM0FC,L0WFE00KFN0FCiM0FC,L07VFE01KFN0FCiM0FC,L03VFE01KF8M0FCT01I01FCK01FEL03F8Q01F8K0FEN0FCN01FC,M07UFE01KF8M0FCM07E003E07001IF8J0KFC001IFJ0FC00F81FFEJ07FFCM0FCN0IFC,N07TFE01KF8M0FCM07E003E0F803IFEI03KFC007IFCI0FC00F8JFI01JFM0FCM03JF,03M03SFE01KF8M07CM07E003E3F80KFI07KFC01JFEI0FC00LFI03JF8L0FCM07JF8,07CN0RFE01KF8M07EM07E003E7F81KF800LF801KFI0FC00LF8007JFCL0FCM0KFC,0FEO03PFE01KF8M07EM07E003IF81FF07FC00FE01FE003FE0FF800FC00LF800FF83FEL0FCL01FF03FC,0FFP01OFE01KF8M07FM07E003FFE03F801FC01F8007E007F003FC00FC00IF01F801FE007FL0FCL01FC00FE,0FFCQ0NFE01KF8M07FEL07E003FF803FI0FE01F8003E007EI0FC00FC00FF800F801F8003FL0FCL03F8007E,0FFER0MFE01KFCM03FFCK07E003FF007EI07E01FI03F007EI0FC00FC00FEI0F801F8003FL0FCL03FI03F,0IF8R0LFE01KFCM01IFCJ07E003FC007EI03E03FI03F00FCI07C00FC00FCI0F801FI01F8K0FCL03FI03F,0JFR01KFE01KFCN0JF8I07E003F8007EI03F03FI01F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI03F,0JFER07JFE01KFCN07IFEI07E003FI07EI03F03FI01F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0KFCQ01JFE01KFCO0JF8007E003FI07EI03F03FI01F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0LFEQ0JFE01KFCP0IFC007E003FI07EI03F03FI01F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0NFCO07IFE01KFCQ0FFE007E003FI07EI03F03FI01F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0PF8M03IFE01KF8Q01FE007E003FI07EI03F01FI03F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0RFL01IFE01KF8R0FE007E003FI07EI03F01FI03F00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0SFK01IFE01KF8R07E007E003FI07EI03F01F8007E00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0TFK0IFC01KF8R03F007E003FI07EI03F01FC00FE00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0TFCJ0IFC01KF8R03F007E003FI07EI03F00FF87FC00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0TFEJ0IFC01KF8R03F007E003FI07EI03F007JFC00FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0UF8I07FFC01KF8R03F007E003FI07EI03F003JF800FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,0UF8I07FFC01KF8R03F007E003FI07EI03F001IFEI0FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,07TFCI07FFC01KFS03F007E003FI07EI03F003IF8I0FCI07E00FC00FCI0F803FI01F8K0FCL03EI01F,07TFCI07FFC00KFS03F007E003FI07EI03F007EL0FCI07E00FC00FCI0F803FI01F8K0FCL03EI03F,07TFCI07FFC00KFS03E007E003FI07EI03E00FCL0FCI07C00FC00FCI0F801FI01F8K0FCL03FI03F,07TFCI03FFC007IFES07E007E003FI07FI07E00FCL07EI0FC00FC00FCI0F801F8003FL0FEL03FI03F003E,03TFCI03FFC003IFES07E007E003FI03FI0FE00F8L07E001FC00FC00FCI0F801F8003FL07FL03F8007E003F,03TFCI03FFEI0IF8N0FI01FE007E003FI03F801FC00FCL07F003F800FC00FCI0F801FE00FFL07F8K01FC00FE003F,03TFCI03FFEU0IF7FFC007E003FI01FF07FC00FEL03FE0FF800FC00FCI0F800FF83FEL03KFC01FF87FC003F,03TFCI03FFEU0LFC007E003FJ0KF800JF8I01KFI0FC00FCI0F8007JFCL01KFC00KFC003F,01TFCI03FFEU0LF8007E003FJ0KFI07JF8I0JFEI0FC00FCI0F8003JF8M0KFC007JF8003F,01TFCI03IFU0LFI07E003FJ03IFEI07JFEI07IFCI0FC00FCI0F8001JFN07JFC003JFI03F,01TFCI03IF8T01JFCI07E003FK0IF8I01KFI01IFJ0FC00FCI0F8I07FFCN01JFCI0IFCI03E,00TFCI07IFCV07F8U01F8K01JFJ03F8J0FCS0FEP01FFL0FC,00TF8I07IFEhK07F8P0FC,007SF8I07JFChJ01F8P0FC,007SF8I07MFChH0F8P0F8,003SF8I07MFEhH0F8O01F8,003SFJ07NFhH0F8O01F8,001SFJ0OF8hG0F8O03F8,I0RFEJ0OF8h01F8O07F,I07QFEJ0OF8gV0CI03F8O0FF,I01QF8I01OF8gU01LFO01FE,J03OFEJ01OFgV01LFO01FC,P01FFEK03NFEgV01KFEP0F,Y07NFEgV01KFCP06,Y07NFCgW01IFE,Y0OF8,X01OF,X03OF,X07NFE,W01OFC,W07OF8,V07PF,Q01TFE,M07XFC,L01YF8,L01YF,L01XFE,L01XFC,M0XF,M03VFE,M01VF8,N07UF,N03TFC,O0TF,O03RFC,P07QF,P01PF8,Q01NFC,R01LFE,T0JF8,,:::^FS

^FX Company Info
^CFA,22

^FO15,210^FDPrimer Co doo Primerovo ^FS
^FO15,233^FDPrimerovo bb ^FS
^FO15,256^FD11000 Primerovo, PIB 100000000 ^FS
^FO15,279^FDTekuci racun: 000-0000000000000-00 ^FS
^FO15,302^FDHladnjaca Primerovo: 000/000-001 ^FS
^FO15,325^FDHladnjaca Lokacija A: 000/000-002, 000-003 ^FS
^FO15,348^FDHladnjaca Lokacija B: 000/000-004 ^FS
^FO15,371^FDHladnjaca Lokacija C: 000/000-005 ^FS
^FO15,394^FDHladnjaca Lokacija D: 000/000-006 ^FS
^FO15,417^FDHladnjaca Lokacija E: 000/000-007 ^FS
^FO15,440^FDCentralni reg.br. ^FS


^FO257,440^FDRES_REG_OB-0000/000,001 ^FS
^FO257,463^FDRES_REG_OB-0000/00002 ^FS
^FO257,486^FDRES_REG_OB-0000/00003 ^FS
^FO257,509^FDRES_REG_OB-0000/00004 ^FS
^FO257,532^FDRES_REG_OB-0000/00005 ^FS


^FX Title
^CF0,27
^FO15,582^FDSPECIFIKACIJA OTKUPNIH LISTOVA ^FS

^CFA,15

        """.trimIndent()

    // Loop through the order and generate content
    var zplDataBlokListovi = ""
    // "0.00" always prints two decimals with the leading zero, so 0.5 prints as "0.50". It uses the
    // default locale's separator, while the footer uses "%.2f".
    val decimalFormat = DecimalFormat("0.00")
    // The article is read from the database again for each document here, without the cache that
    // calculateSumNetItemPrice uses.
    for ((index, list) in otkupniListovi.withIndex()) {
        val item = dbHelper.getArtikalById(list.item)
        val pdv = getDoubleFromString(item.pdv_st_art)/100
        val vrednostSaPdv = list.net * list.itemPrice * (1+pdv)
        val formattedIznos = decimalFormat.format(vrednostSaPdv)
        // Define the formats of the original and target strings
        val originalFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // dateTime must match the first pattern. If it does not, parse throws, the button's catch
        // takes over and nothing is printed. The ?.let and toString turn a null date into the text
        // "null".
        val targetFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        // Parse the input string in the original format
        val date = originalFormat.parse(list.dateTime)
        // Format the date in the desired format
        val formattedDate = date?.let { targetFormat.format(it) }.toString()
        // Each block is five fields 20 dots apart. trimIndent strips the shared indentation and
        // the blank first and last lines. The three spaces after ^FD are part of the field text
        // and indent the detail lines under the numbered heading.
        zplDataBlokListovi += """ 
        ^FO15,${pos+20}^FD${index + 1}. Otkupni list broj:^FS
        ^FO15,${pos+40}^FD   ${list.documentId}^FS
        ^FO15,${pos+60}^FD   od $formattedDate ^FS
        ^FO15,${pos+80}^FD   kolicina ${list.net} ${item.jm_art}^FS
        ^FO15,${pos+100}^FD   iznos sa pdv nadoknadom ${formattedIznos} rsd^FS        
                
        
 
    """.trimIndent()
        // This advance is what puts the next block, and in the end the footer, below the previous
        // one. Without it, every block would print over the same spot.
        pos += 120
    }
    // The totals are computed again from the list this function receives. Because the screen
    // passes its own filtered list, the printed totals match the ones on screen.
    var sumNet = 0.0
    // Calculate total net
    for (otkupniList in otkupniListovi) {
        sumNet += otkupniList.net
    }
    // Format sumNet to two decimal places
    val formattedSumNet = "%.2f".format(sumNet)
    // Calculate total value (net * itemPrice) including VAT
    val sumNetItemPrice = calculateSumNetItemPrice(otkupniListovi, dbHelper)
    // The footer's ^XZ closes the format that the header opened with ^XA. The header leaves that
    // format open so the blocks fall inside it. The footer prints 20 and 45 dots below the last
    // block. With 3 documents pos ends at 980, so the totals land at 1000 and 1025, inside the
    // 1610-dot label.
    val formattedSumNetItemPrice = "%.2f".format(sumNetItemPrice)
    // Footer section
    val zplDataFooter = """
            ^CF0,25
            ^FO80,${pos+20}^FD Ukupna kolicina: $formattedSumNet kg^FS
            ^FO80,${pos+45}^FD Ukupna vrednost sa pdv-om: $formattedSumNetItemPrice rsd^FS
            ^XZ
        """.trimIndent()

    // Append the content for each order to the final ZPL string
    zplData += zplDataBlokListovi

    // Add the footer to the final ZPL data
    zplData += zplDataFooter

    // The order is header, blocks, footer. Appending in any other order would put fields after
    // ^XZ, outside the printed format.
    return zplData
}

/** Reads a number kept as text, such as the VAT rate pdv_st_art; what is not a number counts as 0. */
fun getDoubleFromString(value: String?): Double = value?.toDoubleOrNull() ?: 0.0
