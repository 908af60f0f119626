/*
 * Wraps a single GiftInfo read from the JSON key gift_info.
 */
package vchat.common.entity

import com.google.gson.annotations.SerializedName

data class RoomGiftPackInfo(
    @SerializedName("gift_info")
    val gift_info: GiftInfo
)
