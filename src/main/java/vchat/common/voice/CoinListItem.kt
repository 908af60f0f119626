/*
 * One coin list row holding a user, their count and their rank.
 */
package vchat.common.voice

import vchat.common.greendao.user.User

data class CoinListItem(val base: User, val count: Long, val rank: Int)
