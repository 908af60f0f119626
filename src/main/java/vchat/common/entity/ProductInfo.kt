/*
 * Holds one purchasable product as parsed by Gson from JSON, carrying both numeric prices and
 * preformatted country display strings, with each property bound to its JSON key through
 * SerializedName.
 */
package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * Property names mix camelCase and snake_case, but only the SerializedName value controls the JSON
 * key. Both Google identifiers are nullable and default to null.
 */
data class ProductInfo(
        @SerializedName("id")
        val id: Int,
        @SerializedName("is_renew")
        val is_renew: Int,
        @SerializedName("google_product_id")
        val googleProductId: String?=null,
        @SerializedName("google_sub_product_id")
        val google_sub_product_id: String?=null,
        @SerializedName("name")
        val name: String,
        @SerializedName("origin_price")
        val origin_price: Double,
        @SerializedName("real_price")
        val real_price: Double,
        @SerializedName("display_country_price")
        val display_country_price: String,
        @SerializedName("display_country_origin_price")
        val display_country_origin_price: String,
        @SerializedName("diamond")
        val diamond: Int
)
