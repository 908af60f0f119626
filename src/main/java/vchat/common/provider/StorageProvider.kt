/*
 * Hands out one StorageContext per user id from a lazily created singleton, creating each context
 * on first request and reusing it afterwards; resolveContext turns a null context into the current
 * UserManager user's context.
 */
package vchat.common.provider

import java.util.concurrent.ConcurrentHashMap

import vchat.common.manager.UserManager
import vchat.common.mvp.StorageContext

class StorageProvider private constructor() {
    private val contexts = ConcurrentHashMap<Long, StorageContext>()

    fun resolveContext(context: StorageContext?): StorageContext {
        return context ?: contextFor(UserManager.getInstance().userInfo.userId)
    }

    fun contextFor(userId: Long): StorageContext {
        var context = contexts[userId]
        if (context == null) {
            val created = StorageContext(userId)
            // putIfAbsent keeps whichever context another thread stored first, so concurrent
            // callers for one user id all receive the same instance.
            context = contexts.putIfAbsent(userId, created) ?: created
        }
        return context
    }

    companion object {
        @JvmStatic
        val instance: StorageProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StorageProvider() }
    }
}
