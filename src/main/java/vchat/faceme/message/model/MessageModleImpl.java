/*
 * Implements the message model by handing each call to the RongyunUtily singleton. connectIm uses
 * the current user's ryToken from UserManager. removeConversation adapts a RongMessageCallback to
 * the caller's IRequestCallBack. The other methods pass the caller's callback straight through.
 */
package vchat.faceme.message.model;

import android.content.Context;

import java.util.List;

import vchat.common.callback.IRequestCallBack;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.manager.UserManager;

public class MessageModleImpl implements IMessageModle {

	/**
	 * The context is not stored; instances keep no state.
	 */
	public MessageModleImpl(Context context) {
	}

	@Override
	public void connectIm(IRequestCallBack callBack) {
		// Reads the token when called, so UserManager must already hold user info.
		RongyunUtily.getInstance().connectWithCallback(UserManager.getInstance().getUserInfo().ryToken, new RongyunUtily.ConnectImCallback() {
			@Override
			public void onSuccess(String userId) {
				callBack.onSuccess(userId);
			}

			@Override
			public void onDatabaseOpened() {
			}

			@Override
			public void onFailure() {
				// Failure carries no detail: onFailure receives null.
				callBack.onFailure(null);
			}
		});
	}

	@Override
	public void sendMessageToTargets(long sendmessageId, int codeType, String content, int targetType, List<String> targetIdArr, IRequestCallBack callBack) {
		// A send to several targets passes every argument unchanged to getHistoryMessages2.
		RongyunUtily.getInstance().getHistoryMessages2(sendmessageId, codeType, content, targetType, targetIdArr, callBack);
	}

	@Override
	public void sendMessage(long targetId, int codeType, String content, int targetType, IRequestCallBack callBack) {
		// A single-target send passes null as the target list.
		RongyunUtily.getInstance().getRemoteHistory(targetId, codeType, content, targetType, null, callBack);
	}

	@Override
	public void removeConversation(DisplayConversation.DisplayConversationType conversationType, String targetId, IRequestCallBack requestCallBack) {
		RongyunUtily.getInstance().removeConversation(conversationType, targetId, new RongyunUtily.RongMessageCallback<Object>() {
			@Override
			public void onSuccess(Object result) {
				requestCallBack.onSuccess(result);
			}

			@Override
			public void onAttached(Object result) {
			}

			@Override
			public void onError(Object result, Object errorCode) {
				requestCallBack.onFailure(errorCode);
			}
		});
	}

	@Override
	public void loadConversationList(IRequestCallBack callBack) {
		RongyunUtily.getInstance().getConversationList(callBack);
	}

	@Override
	public void requestConversation(DisplayConversation.DisplayConversationType conversationType, String targetId, IRequestCallBack callBack) {
		RongyunUtily.getInstance().getConversation2(conversationType, targetId, callBack);
	}


}
