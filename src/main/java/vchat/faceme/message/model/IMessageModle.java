/*
 * Declares the message model's operations: connecting to the IM service, sending content to one
 * target or to a list of targets, and loading, fetching or removing conversations. Every outcome
 * reaches the caller through an IRequestCallBack rather than a return value.
 */
package vchat.faceme.message.model;

import java.util.List;

import vchat.common.callback.IRequestCallBack;
import vchat.common.im.bean.DisplayConversation;

public interface IMessageModle {

	public void connectIm(IRequestCallBack callBack);

	public void sendMessage(long targetId, int codeType, String content, int targetType, IRequestCallBack callBack);

	public void sendMessageToTargets(long sendmessageId, int codeType, String content, int targetType, List<String> targetIdArr, IRequestCallBack callBack);

	void loadConversationList(IRequestCallBack callBack);

	void requestConversation(DisplayConversation.DisplayConversationType conversationType, String targetId, IRequestCallBack callBack);

	void removeConversation(DisplayConversation.DisplayConversationType conversationType, String targetId, IRequestCallBack requestCallBack);

}
