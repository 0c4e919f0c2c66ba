package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

/**
 * otkupni_listovi holds the block's documents as nested OtkupniList entries.
 */
data class OtkupniBlok(
    @SerializedName("admin") val admin: String,
    @SerializedName("poslovna_jedinica") val poslovna_jedinica: String,
    @SerializedName("smena") val smena: String,
    @SerializedName("otkupni_listovi") val otkupni_listovi: List<OtkupniList>
)
