/*
 * Handles IM command messages. processMessage hands each message to a background task via
 * subscribe, which casts the content to a CommandMessage and dispatches on its name. A log request
 * uploads the zipped local log and sends the upload result back to the sender as a reply command.
 * A reply is logged under the sender's user id, or under the IM sender id if that lookup fails.
 * One instance is created lazily and shared.
 */
package vchat.common.manager

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

import com.kevin.core.utils.LogUtil

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.CommandMessage

import kotlin.LazyThreadSafetyMode

import vchat.common.mvp.IExec
import vchat.common.mvp.ISingleTask
import vchat.common.mvp.LocaleException
import vchat.common.mvp.subscribe
import vchat.common.provider.ProviderFactory

class CmdMessageManager private constructor() : ISingleTask {

	/**
	 * Returns at once; both the success and the error callback are empty, so the caller never
	 * hears how handling went.
	 */
	@AnyThread
	fun processMessage(message: Message, code: Int) {
		subscribe(object : IExec<Void?> {
			override fun execute(): Void? {
				val cmdMsg = message.content as CommandMessage?
				if (cmdMsg != null) {
					handleCommand(message.senderUserId, code, cmdMsg.name, cmdMsg.data)
				}
				return null
			}

			override fun onSuccess(t: Void?) {
			}

			override fun onError(e: LocaleException) {
			}
		}, CmdMessageManager::class.java)
	}

	@WorkerThread
	private fun handleCommand(senderUserId: String, code: Int, name: String, data: String) {
		when (name) {
			"req_for_log" -> {
				// Uploads the zipped local log and replies to the requester with the result
				val cmdMessage = CommandMessage.obtain("ret_for_log", UploadManager.uploadFile(LogUtil.zipLog()))
				RongIMClient.getInstance().sendMessage(Message.obtain(senderUserId, Conversation.ConversationType.SYSTEM, cmdMessage), null, null, null as IRongCallback.ISendMessageCallback?)
			}
			"ret_for_log" -> {
				// Any throwable from the lookup, not just a missing user, makes the raw IM sender
				// id the label.
				val responser = try {
					ProviderFactory.getInstance().relationProvider.getUserBaseByRyId(senderUserId).userId.toString()
				} catch (e: Throwable) {
					senderUserId
				}
				LogUtil.log("jdoe", "logRet[$responser]:$data")
			}
		}
	}

	companion object {
		@JvmStatic
		val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CmdMessageManager() }
	}
}
