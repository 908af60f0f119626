/*
 * Links a seat_id to its user and a nullable is_open value.
 */
package vchat.common.voice

import vchat.common.greendao.user.UserBase

data class AdventurePlayer(
    val seat_id: Int,
    var is_open: Int?,
    var user: UserBase
)
