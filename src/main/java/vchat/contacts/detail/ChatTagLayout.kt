/*
 * A contact's chat tag is shown as an icon, a name and a formatted duration, and tapping the voice
 * area plays or stops the tag's voice clip. Each tap either stops the active clip or starts a new
 * MediaPlayer, which prepares asynchronously and starts in its prepared callback only if the clip
 * is still wanted. The preparing flag and the player field are shared by the click listener, both
 * playback methods and the player callbacks. Room audio is unmuted when playback starts and muted
 * again on every stop or failure. Stopping also happens on completion and when the view is
 * detached.
 */
package vchat.contacts.detail

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.LogUtil

import vchat.common.util.TimeFormatUtil
import vchat.common.voice.manager.RoomManager
import vchat.contacts.R

class ChatTagLayout : FrameLayout {

    /**
     * Set just before prepareAsync and cleared only in stopPlayback, so it stays true while the
     * clip plays as well as while it prepares.
     */
    private var preparing: Boolean = false
    private var player: MediaPlayer? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.chat_tag_layout, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the player and mutes room audio when the view leaves the window, so a clip
        // cannot keep playing from a detached row.
        stopPlayback()
    }

    fun setData(tag: ContactsDetailContract.TagVoice) {
        findViewById<FaceImageView>(R.id.icon).loadImage(tag.tag.icon)
        findViewById<TextView>(R.id.name).text = tag.tag.name
        findViewById<TextView>(R.id.time).text = TimeFormatUtil.formatDuration(tag.duration)

        // Each call replaces the listener, so a tap always plays the clip of the latest tag passed
        // in.
        findViewById<LinearLayout>(R.id.voice_layout).setOnClickListener {
            // While the clip is still preparing, isPlaying is false, so the preparing flag is
            // checked too and a tap in that window stops the clip.
            if (player?.isPlaying == true || preparing) {
                stopPlayback()
            } else {
                startPlayback(tag.sound)
            }
        }
    }

    private fun startPlayback(path: String) {
        // Any current clip is released first, so at most one player exists per layout.
        stopPlayback()
        try {
            RoomManager.getInstance().unmuteRoomAudio()

            LogUtil.debug("jdoe", "play:" + path)

            MediaPlayer().let {
                player = it
                it.setDataSource(path)
                it.setOnPreparedListener { mp ->
                    // 给一个标签，preparing期间按了stop的话，preparing好之后不做play操作
                    if (preparing) {
                        mp.start()
                    }
                }
                it.setOnCompletionListener {
                    stopPlayback()
                }

                // The animation restarts from frame 0 as soon as preparation begins, before any
                // sound is heard.
                findViewById<LottieAnimationView>(R.id.animation_view).cancelAnimation()
                findViewById<LottieAnimationView>(R.id.animation_view).progress = 0f
                findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()

                preparing = true
                it.prepareAsync()
            }
        } catch (e: Exception) {
            // Runs if setDataSource or prepareAsync throws; it frees the half-built player and
            // mutes room audio again.
            player?.release()
            player = null
            RoomManager.getInstance().muteRoomAudio()
            LogUtil.error("jdoe", "[catche]", e)
        }
    }

    /**
     * Public and safe to call repeatedly: with no player it only resets the animation and mutes
     * room audio, and any exception is swallowed.
     */
    fun stopPlayback() {
        try {
            findViewById<LottieAnimationView>(R.id.animation_view).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.animation_view).progress = 0f

            if (player?.isPlaying == true) {
                player?.stop()
            }
            player?.release()
            player = null
            preparing = false

            RoomManager.getInstance().muteRoomAudio()
        } catch (e: Exception) {
        }
    }

}
