package vchat.common

import android.os.SystemClock
import android.view.View

/** Taps closer together than this after a handled one are dropped. */
private const val SINGLE_CLICK_INTERVAL_MS = 500L

/**
 * Sets a click listener that ignores a second tap within SINGLE_CLICK_INTERVAL_MS of the last one
 * it handled.
 */
fun <T : View> T.singleClick(block: (T) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= SINGLE_CLICK_INTERVAL_MS) {
            lastClick = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
