package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

/**
 * The JSON key otkupni_listovi fills otkupni_istovi with nested OtkupniList entries.
 */
data class OtkupniBlok(
    @SerializedName("admin") val admin: String,
    @SerializedName("poslovna_jedinica") val poslovna_jedinica: String,
    @SerializedName("smena") val smena: String,
    @SerializedName("otkupni_listovi") val otkupni_istovi: List<OtkupniList>
)
