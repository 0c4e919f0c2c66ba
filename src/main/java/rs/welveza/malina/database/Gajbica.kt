/*
 * Holds a crate's id, name and mass, all as strings read by Gson.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class Gajbica(
    @SerializedName("id") val id: String,
    @SerializedName("naziv") val naziv: String,
    @SerializedName("masa") val masa: String
)
