/*
 * Holds one item as Gson reads it, with every field, price and tax rate included, kept as a
 * String.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class Artikal(
    @SerializedName("id_art") val id_art: String,
    @SerializedName("naziv_art") val naziv_art: String,
    @SerializedName("jm_art") val jm_art: String,
    @SerializedName("cena_art") val cena_art: String,
    @SerializedName("pdv_st_art") val pdv_st_art: String,
    @SerializedName("pozicija") val pozicija: String
)
