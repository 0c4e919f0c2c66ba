/*
 * Holds one record of four string fields that Gson maps from JSON keys matching each property
 * name.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class OtkupnoMesto(
    @SerializedName("id_otkm") val id_otkm: String,
    @SerializedName("opis_otkm") val opis_otkm: String,
    @SerializedName("jmbg_otkm") val jmbg_otkm: String,
    @SerializedName("pass") val pass: String
)
