package vchat.faceme.message.model;

import android.content.Context;

import java.util.List;

import vchat.common.callback.IRequestCallBack;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;

/**
 * Holds no state. Every method forwards to the RongyunUtily singleton together with the caller's
 * callback.
 */
public class MessageModleImpl implements IMessageModle {

	/**
	 * The context argument is not stored.
	 */
	public MessageModleImpl(Context context) {
	}

	@Override
	public void connectIm(IRequestCallBack callBack) {
		RongyunUtily.getInstance().connect(callBack);
	}

	@Override
	public void sendMessageToTargets(long sendmessageId, int codeType, String content, int targetType, List<String> targetIdArr, IRequestCallBack callBack) {
		// Forwards sendmessageId, the payload and the String id list unchanged.
		RongyunUtily.getInstance().sendMessage(sendmessageId, codeType, content, targetType, targetIdArr, callBack);
	}

	@Override
	public void sendMessage(long targetId, int codeType, String content, int targetType, IRequestCallBack callBack) {
		RongyunUtily.getInstance().getRemoteHistory(targetId, codeType, content, targetType, null, callBack);
	}

	@Override
	public void removeConversation(DisplayConversation.DisplayConversationType conversationType, String targetId, IRequestCallBack requestCallBack) {
		RongyunUtily.getInstance().removeConversation(conversationType, targetId, requestCallBack);
	}


}
