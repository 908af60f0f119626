/*
 * Holds an adventure with its players, question, expiry timestamp, gift and creator. Java code
 * reads answers through getPlayers.
 */
package vchat.common.voice

import vchat.common.entity.GiftBean
import vchat.common.greendao.user.UserBase

data class Adventure(
    val name: String,
    val icon: String,
    @get:JvmName("getPlayers") val answers: List<AdventurePlayer>,
    val question: RoomGameConfig.AdventureConfig.Question,
    val expire_timestamp: Long,
    val gift: GiftBean,
    val creator: UserBase
)
