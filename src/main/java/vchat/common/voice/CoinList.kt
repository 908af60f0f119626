/*
 * Holds coin list entries, a nullable my entry, and a users count.
 */
package vchat.common.voice

data class CoinList(
    val list: List<CoinListItem>,
    val my: CoinListItem?,
    val users: Int
)
