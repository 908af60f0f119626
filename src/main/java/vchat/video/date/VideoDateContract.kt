/*
 * Callbacks the video call screen implements for its presenter: elapsed time and user info, the
 * answer and video layouts, voice controls, placing the local and remote video views, and closing
 * the call.
 */
package vchat.video.date

import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundView
import vchat.common.video.VideoMatchManager

interface VideoDateContract {

    interface View : ForegroundView {
        fun showElapsedTime(elapsedMills: Long)
        fun showUserInfo(userBase: UserBase)
        fun bindVoiceStatus(voiceStatus: VideoMatchManager.VoiceStatus)
        fun showAnswerView(elapsedSec: Int)
        fun closeCall()
        fun showVideoView()
        fun swapViewsIfLocal()
        fun onBindLocalView(localView: android.view.View)
        fun onBindRemoteView(remoteView: android.view.View)
    }

}
