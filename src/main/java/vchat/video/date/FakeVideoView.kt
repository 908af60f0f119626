/*
 * Plays the clip at url once, without looping, and calls onCall a single time: either when
 * durationSec seconds of playback have passed or when playback ends, whichever comes first.
 * onPlayStart stamps the start time, arms a delayed handler message and calls onFirstFrame. That
 * message, a late info event and onPlayEnd all go through markCompleted, whose completed flag
 * blocks repeats. release drops any message still queued.
 */
package vchat.video.date

import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import com.kevin.core.utils.LogUtil
import vchat.common.widget.FaceVideoView

class FakeVideoView(context : Context, url : String, private val durationSec : Int, private val onCall : () -> Unit, private val onFirstFrame: ()->Unit) : FaceVideoView(context) {

    // Fires the call callback once the preview time has elapsed
    private val handler = object : Handler() {
        // Handler() takes the looper of the thread that builds the view, and any message, whatever
        // its what value, ends in markCompleted.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            markCompleted()
        }
    }

    /**
     * Runs before the completed and playStartMs initializers below, since Kotlin initializes
     * properties in declaration order.
     */
    init {
        setVideoUrl(url)
        prepare(false)
    }

    private var completed = false

    // Time playback started, or -1 before it starts
    private var playStartMs = -1L

    // Runs the call callback at most once
    private fun markCompleted(){
        if (completed){
            handler.removeCallbacksAndMessages(null)
            return
        }
        completed = true
        onCall()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onVideoInfo(what: Int, extra: Int, value: Int) {
        super.onVideoInfo(what, extra, value)
        LogUtil.d("VideoDate", "$what $extra $value")
        // An info event counts as completion only once durationSec has elapsed since playback started.
        if (playStartMs >= 0 && SystemClock.elapsedRealtime() - playStartMs >= durationSec * 1000L) {
            markCompleted()
        }
    }

    override fun onPlayStart() {
        super.onPlayStart()
        LogUtil.d("VideoDate", (durationSec * 1000L).toString())
        playStartMs = SystemClock.elapsedRealtime()
        // With durationSec 15, the message is due 15000 ms later.
        handler.sendEmptyMessageDelayed(0, durationSec * 1000L)
        onFirstFrame()
    }

    override fun onPlayEnd() {
        super.onPlayEnd()
        LogUtil.d("VideoDate", "")
        markCompleted()
    }

    override fun getViewType(): Int {
        return 1
    }

    override fun isLoopEnabled(): Boolean {
        return false
    }

    override fun release() {
        super.release()
        handler.removeCallbacksAndMessages(null)
    }
}
