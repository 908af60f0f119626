/*
 * Fans out room events (user joined, user left, exit, first audio frame) to registered
 * EngineRoomListener objects. Listeners are added and removed under a lock on the list. Each
 * public onX method wraps the matching listener call in a block, and notifyListeners posts that
 * block once per listener through AppHandler.
 */
package vchat.common.agora

import com.kevin.core.app.AppHandler
import java.util.ArrayList

open class AbsEngineRoomInfo {

    private val listeners = ArrayList<EngineRoomListener>()

    fun addListener(listener: EngineRoomListener) {
        synchronized(listeners) {
            // Duplicates (by equals) are ignored, so a listener gets each event only once.
            if (listeners.contains(listener)) return
            listeners.add(listener)
        }
    }

    fun removeListener(listener: EngineRoomListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun onUserOn(uid: Long) {
        notifyListeners { onUserOn(uid) }
    }

    // Hands each listener's callback to AppHandler
    private fun notifyListeners(block: EngineRoomListener.() -> Unit) {
        synchronized(listeners) {
            listeners.forEach {
                AppHandler.post { it.block() }
            }
        }
    }

    fun onUserOff(uid: Long, offline: Boolean) {
        notifyListeners { onUserOff(uid, offline) }
    }

    fun onExit(reason: Int) {
        notifyListeners { onExit(reason) }
    }

    fun onAudioFirstFrame(uid: Long) {
        notifyListeners { onAudioFirstFrame(uid) }
    }

    interface EngineRoomListener {

        fun onUserOn(uid: Long)

        fun onUserOff(uid: Long, offline: Boolean)

        fun onExit(reason: Int)

        fun onAudioFirstFrame(uid: Long)
    }
}
