package vchat.common.voice

import com.google.gson.annotations.SerializedName

/**
 * A player of the adventure game and the seat it answers from, sent with AdventureBegin and read
 * back in the game's answer_users.
 */
class ResAdventureSeat(
    @SerializedName("user_id")
    val userId: Long,
    @SerializedName("seat_num")
    val seatNum: Int
)
