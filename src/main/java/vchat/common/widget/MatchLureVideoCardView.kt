/*
 * Shows a lure video card that plays its clip only when it is the current lure. The match state
 * decides this: matching is paused, the free-chance count equals this card's position, and the
 * user is off the match page. setData turns off the video view's own autoplay and installs a
 * listener before the superclass binds the user. When the video is prepared, the listener starts
 * playback once if the card is still current. shouldAutoPlay lets callers retry later, for a card
 * that was already prepared but not yet started.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet

import com.kevin.core.utils.LogUtil

import vchat.common.R
import vchat.common.entity.LureCoverUsers
import vchat.common.manager.MatchManager

class MatchLureVideoCardView(context: Context, attrs: AttributeSet?) : LureVideoCardView(context, attrs) {

    /**
     * Position of this card, compared against MatchManager's freeChance to decide which card is
     * current.
     */
    var pos = 0

    /**
     * Set true only when the prepared listener starts playback, and cleared on each setData, so a
     * card autoplays at most once per binding.
     */
    var played = false

    /**
     * True only when the video is prepared, has not yet been started by the listener, this card is
     * current, and the video is not already playing.
     */
    fun shouldAutoPlay(): Boolean {
        return isVideoPlaying() && !played && isCurrentLure() && (findViewById<FaceVideoView>(R.id
                .video).isPlaying() == false)
    }

    /**
     * All three match conditions must hold at once; any other position or being on the match page
     * keeps the card silent.
     */
    fun isCurrentLure(): Boolean {
        return MatchManager.getInstance().isMatchPaused() && MatchManager.getInstance()
                .freeChance == pos && !MatchManager.getInstance().isOnMatchPage()
    }

    fun isVideoPlaying(): Boolean {
        return findViewById<LureVideoView>(R.id.video).prepared
    }

    fun resetVideo() {
        findViewById<LureVideoView>(R.id.video).resetPrepare()
    }

    fun playVideo() {
        findViewById<LureVideoView>(R.id.video).startPlay()
    }

    fun pauseVideo() {
        if (findViewById<FaceVideoView>(R.id.video).isPlaying()) {
            findViewById<LureVideoView>(R.id.video).pausePlay()
        }
    }


    override fun onHidden() {
    }


    /**
     * Autoplay is disabled and the listener is set before super.setData, so the listener rather
     * than the view decides when playback begins.
     */
    override fun setData(user: LureCoverUsers) {
        findViewById<LureVideoView>(R.id.video).autoPlay = false
        played = false
        findViewById<LureVideoView>(R.id
                .video).setVideoPlayerListener(object : FaceVideoView.IVideoPlayer {
            override fun onStart() {

            }

            override fun onComplete() {
                LogUtil.log("alex_lureview", "onComplete pos:" + pos)
            }

            override fun onPrepared() {
                LogUtil.log("alex_lureview", "onPrepared pos:" + pos)
                if (isCurrentLure()) {
                    LogUtil.log("alex_lureview", "to play")
                    findViewById<LureVideoView>(R.id
                            .video).startPlay()
                    played = true
                }
            }
        })
        super.setData(user)
    }
}
