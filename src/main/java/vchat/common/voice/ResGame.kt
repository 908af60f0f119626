/*
 * Gson reads the adventure game answer into ResGame, whose single data field holds the running
 * game.
 */
package vchat.common.voice

import com.google.gson.annotations.SerializedName
import vchat.common.entity.GiftBean

/**
 * The data of AdventureBegin and AdventureInfo: the running adventure game.
 */
class ResGame(
    @SerializedName("data")
    val data: Data
) {
    /**
     * Each answerUsers entry pairs a player with its seat; question uses the room game config's
     * Question type and gift a GiftBean, so both parse with those classes' field names.
     */
    class Data(
        @SerializedName("status")
        val status: String,
        @SerializedName("user_id")
        val userId: Long,
        @SerializedName("answer_users")
        val answerUsers: List<ResAdventureSeat>,
        @SerializedName("time")
        val time: Long,
        @SerializedName("question")
        val question: RoomGameConfig.AdventureConfig.Question,
        @SerializedName("gift")
        val gift: GiftBean
    )
}
