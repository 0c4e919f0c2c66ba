/*
 * Holds one Gson-parsed server payload as six lists, each read from the JSON key named in its
 * SerializedName.
 */
package rs.welveza.malina.database

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key absent from the JSON leaves its list null despite the
 * non-null type.
 */
data class ServerDataResponse(
    @SerializedName("cenovnik") val cenovnik: List<Artikal>,
    @SerializedName("users") val users: List<User>,
    @SerializedName("kooperanti") val kooperanti: List<Kooperant>,
    @SerializedName("kooperanti_dodatna_otkupna_mesta") val kooperanti_dodatna_otkupna_mesta: List<DodatnaOtkupnaMesta>,
    @SerializedName("otkupna_mesta") val otkupna_mesta: List<OtkupnoMesto>,
    @SerializedName("gajbice") val gajbice: List<Gajbica>
)
