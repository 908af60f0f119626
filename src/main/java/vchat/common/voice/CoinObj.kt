/*
 * Mutable pair of a Long total and a Float change_rate.
 */
package vchat.common.voice

data class CoinObj(var total: Long, var change_rate: Float)
