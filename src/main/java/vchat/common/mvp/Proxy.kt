package vchat.common.mvp

/** 空值的代理类 */
internal data class Proxy<out T>(val t: T)
