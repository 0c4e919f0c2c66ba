/*
 * Holds one record that Gson converts to and from JSON, with every key named in an annotation so
 * renaming a Kotlin property leaves the JSON format unchanged.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

/**
 * Only dateTime, gross, net and the four crate fields are var and can change after parsing; since
 * the data class equals and hashCode cover every constructor field, changing them changes equality
 * and hash.
 */
data class OtkupniList (
    @SerializedName("id") val id: Int,
    @SerializedName("documentId") val documentId: String,
    @SerializedName("dateTime") var dateTime: String,
    @SerializedName("buyer") val buyer: String,
    @SerializedName("buyerName") val buyerName: String,
    @SerializedName("cooperative") val cooperative: String,
    @SerializedName("cooperativeName") val cooperativeName: String,
    @SerializedName("cooperativeJMBG") val cooperativeJMBG: String,
    @SerializedName("cooperativeRPG") val cooperativeRPG: String,
    @SerializedName("item") val item: String,
    @SerializedName("itemName") val itemName: String,
    @SerializedName("itemPrice") val itemPrice: Double,
    @SerializedName("itemUnit") val itemUnit: String,
    @SerializedName("gross") var gross: Double,
    @SerializedName("net") var net: Double,
    @SerializedName("crateIn") var crateIn: Long,
    @SerializedName("crateInType") var crateInType: String,
    @SerializedName("crateOut") var crateOut: Long,
    @SerializedName("crateOutType") var crateOutType: String,
    @SerializedName("pdf") val pdf: String,
    @SerializedName("otkupljivacStorno") val otkupljivacStorno: Boolean,
)
