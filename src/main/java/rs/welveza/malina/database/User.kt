/*
 * Carries one entry of the server payload's users list, each property bound by Gson to the
 * same-named JSON key.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("role") val role: String,
    @SerializedName("name") val name: String
)
