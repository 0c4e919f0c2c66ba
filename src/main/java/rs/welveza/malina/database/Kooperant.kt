/*
 * Holds one cooperative as Gson reads it: ids, names, personal number, address and rpg, all as
 * String.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class Kooperant(
    @SerializedName("id_koop") val id_koop: String,
    @SerializedName("id_otkm") val id_otkm: String,
    @SerializedName("ime_koop") val ime_koop: String,
    @SerializedName("prez_koop") val prez_koop: String,
    @SerializedName("jmbg_koop") val jmbg_koop: String,
    @SerializedName("adr_koop") val adr_koop: String,
    @SerializedName("rpg") val rpg: String
)
