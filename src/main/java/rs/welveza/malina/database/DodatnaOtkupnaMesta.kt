/*
 * Pairs a cooperative id with an extra purchase-site id, read by Gson.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class DodatnaOtkupnaMesta (
    @SerializedName("id_koop") val id_koop: String,
    @SerializedName("id_otkm") val id_otkm: String
)
