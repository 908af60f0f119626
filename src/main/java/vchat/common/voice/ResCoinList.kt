package vchat.common.voice

import com.google.gson.annotations.SerializedName
import vchat.common.greendao.user.User

/**
 * The data of getRichUserList: givers by rank (0 first) with their coins, the total and the ratio
 * coins are shown at.
 */
class ResCoinList(
    @SerializedName("items")
    val items: List<Item>,
    @SerializedName("total")
    val total: Long,
    @SerializedName("ratio")
    val ratio: Float,
    @SerializedName("count")
    val count: Int
) {
    class Item(
        @SerializedName("user")
        val user: User,
        @SerializedName("coins")
        val coins: Long,
        @SerializedName("rank")
        val rank: Int
    )
}
