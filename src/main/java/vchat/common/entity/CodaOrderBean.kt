/*
 * Holds an order response read by Gson: transaction and order ids, a page URL and a pay type.
 */
package vchat.common.entity

import com.google.gson.annotations.SerializedName

data class CodaOrderBean(
    @SerializedName("txn_id")
    val txn_id: String,
    @SerializedName("order_id")
    val order_id: String,
    @SerializedName("h5_url")
    val h5_url: String,
    @SerializedName("pay_type")
    val pay_type: Int

)
