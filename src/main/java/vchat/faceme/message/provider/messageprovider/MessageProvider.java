/*
 * Routed provider that deletes private, group and system conversations. For each one it removes
 * the conversation through RongyunUtily and then clears its messages. Removal reports back through
 * a callback, and on success a GetMessageEvent is posted for the conversation's target id. The
 * current conversation id is read from ConversationProvider.
 */
package vchat.faceme.message.provider.messageprovider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.GetMessageEvent;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.provider.message.IMessageProvider;

@Route(path = "/message/model/handle")
public class MessageProvider implements IMessageProvider {

    @Override
    public void init(Context context) {
    }

    /**
     * Only the success callback of removeConversation emits a GetMessageEvent, marked handled,
     * whose target id is the conversation id; attach and error are ignored.
     */
    public void removeConversation(DisplayConversation.DisplayConversationType type, final String conversationId) {
        // conversationId is final so the anonymous callback can capture it and use it after this
        // method returns.
        RongyunUtily.getInstance().removeConversation(type, conversationId, new RongyunUtily.RongMessageCallback() {
            @Override
            public void onAttached(Object o) {

            }

            @Override
            public void onSuccess(Object o) {
                GetMessageEvent getMessageEvent = new GetMessageEvent();
                // The flag and target id are filled in before post, since subscribers receive this
                // same event object.
                getMessageEvent.handled = true;
                getMessageEvent.setTargetId(conversationId);
                EventBus.getDefault().post(getMessageEvent);
            }

            @Override
            public void onError(Object o, Object o1) {

            }
        });
    }

    @Override
    public void deletePrivateConversation(String targetId) {
        // clearMessages runs right after and does not wait for that callback.
        removeConversation(DisplayConversation.DisplayConversationType.PRIVATE, targetId);
        RongyunUtily.getInstance().clearMessages(DisplayConversation.DisplayConversationType.PRIVATE, targetId);
    }

    @Override
    public void deleteGroupConversation(String targetId) {
        // Same two steps as the private case, using the GROUP type for both calls.
        removeConversation(DisplayConversation.DisplayConversationType.GROUP, targetId);
        RongyunUtily.getInstance().clearMessages(DisplayConversation.DisplayConversationType.GROUP, targetId);
    }

    @Override
    public void deleteSystemConversation(String targetId) {
        removeConversation(DisplayConversation.DisplayConversationType.SYSTEM, targetId);
        RongyunUtily.getInstance().clearMessages(DisplayConversation.DisplayConversationType.SYSTEM, targetId);
    }

    @Override
    public String getCurrentConversationId() {
        // Returns null until some screen has set an id on ConversationProvider.
        return ConversationProvider.getInstance().getConversationId();
    }

}
