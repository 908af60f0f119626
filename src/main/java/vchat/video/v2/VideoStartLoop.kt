/*
 * Runs the loop for a connected call. On the main dispatcher it unmutes local media, binds a
 * remote video or a remote user view, and sets the layout. For paid calls with a positive tag_id
 * and no playable video, it opens the count dialog after maxCallDuration seconds. Then, every
 * second, it refreshes the shown duration unless the count dialog is up. For paid calls without a
 * tag_id, it also checks diamonds or charges once per minute. The loop has no exit condition of
 * its own.
 */
package vchat.video.v2

import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vchat.common.call.CallManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext

/**
 * 通话状态轮询：按分钟检测余额与扣费，并每秒刷新通话时长。
 */
internal suspend fun FaceVideo2Presenter.videoStartLoop(
	scope: CoroutineScope,
	storageContext: StorageContext,
	call: CallManager.CallOperator,
	toId: Long?
) {
	// True only for a paid, non-voice call with a positive tag_id and a non-empty video_url.
	val playVideo = call.callMessage.tag_id > 0 && !call.isFreeCall && !call.isVoiceCall && call.callMessage.video_url?.isNotEmpty() == true
	withContext(ExecPresenter.getMainDispatcher()) {
		if (call.isVoiceCall.not()) {
			videoChatManager.muteLocalVideo(false)
		}
		videoChatManager.muteLocalAudio(false)
		LogUtil.d("dev_video", "${call.isDirectCall} ${call.isFreeCall}")
		when {
			(call.isDirectCall.not() && call.isFreeCall && call.isVoiceCall.not()) || playVideo -> withContext(ExecPresenter.getMainDispatcher()) {
				startRemoteVideo(
					call = call, toId = toId
				)
			}

			call.isVoiceCall.not() -> view?.onBindRemoteView(
				videoChatManager.createUserView(
					toId ?: call.contact.userId
				)
			)
		}
		view?.updateLayout(
			voice = call.isVoiceCall,
			paid = !call.isFreeCall,
			end = false
		)
	}
	if (!call.isFreeCall) {
		if (playVideo) {
			LogUtil.d("dev_video", "??")
		} else if (call.callMessage.tag_id > 0) {
			LogUtil.d("dev_video", "?? ${call.maxCallDuration}")
			scope.launch {
				LogUtil.d("dev_video", "run 咯")
				kotlinx.coroutines.delay(call.maxCallDuration * 1000L)
				// The dialog is built on the main thread, not in this background scope.
				withContext(ExecPresenter.getMainDispatcher()) {
					showCountDialog(
						call = call
					)
				}
			}.start()
		}
	}
	while (true) {
		if (call.callMessage.tag_id <= 0 && !call.isFreeCall) {
			val seconds = call.durationMillis / 1000
			val min = seconds / 60
			val sec = seconds % 60
			// The first five seconds of each minute run the diamond check and the rest run the
			// charge. connectTime and lastTime let each fire at most once per minute. For example,
			// 65000 ms gives min 1 and sec 5, so the charge path runs.
			if (sec < 5) {
				if (connectTime != min) {
					connectTime = min
					val hasDiamonds = call.hasEnoughDiamonds()
					LogUtil.d("dev_video", "检测<${sec}><${min}>${hasDiamonds}")
					if (!hasDiamonds) {
						try {
							CallManager.getInstance().hangUp()
						} catch (e: Exception) {
							// 忽略挂断异常
						}
						withContext(ExecPresenter.getMainDispatcher()) {
							view.onCallFinished(
								insufficient = true,
								operator = call
							)
						}
					}
				}
			} else {
				if (lastTime != min) {
					lastTime = min
					LogUtil.d("dev_video", "扣费<${sec}><${min}>")
					try {
						CallManager.getInstance()
							.fetchCostByTime(call.channelId, call.contact.userId, !call.isVoiceCall)
						call.chargeOnce()
					} catch (e: Exception) {
						if (e is RestException) {
							// Only error code 6024 ends the call as insufficient; other failures
							// are just logged.
							if (e.code == 6024) {
								withContext(ExecPresenter.getMainDispatcher()) {
									view.onCallFinished(
										insufficient = true,
										operator = call
									)
								}
							}
						}
						LogUtil.e("dev_video", "", e)
					}
				}
			}
		}
		if (!isCountDialogShown) {
			withContext(ExecPresenter.getMainDispatcher()) {
				view?.updateTime(call.durationMillis)
			}
		}
		kotlinx.coroutines.delay(1000)
	}
}
