package vchat.common.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The video of a lure card. With autoPlay off, a prepared video waits for startPlay; prepared
 * tells whether the video is ready since the last resetPrepare.
 */
class LureVideoView(context: Context, attrs: AttributeSet?) : FaceVideoView(context, attrs) {

    var autoPlay = true

    var prepared = false
        private set

    override fun canAutoPlay(): Boolean {
        return autoPlay
    }

    override fun onPrepared() {
        prepared = true
        super.onPrepared()
    }

    fun resetPrepare() {
        prepared = false
    }

    fun pausePlay() {
        pause()
    }
}
