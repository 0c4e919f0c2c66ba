/*
 * Maps one JSON record with id, name and pdf keys onto an immutable Kotlin value.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class TransportniList(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("pdf") val pdf: String,
)
