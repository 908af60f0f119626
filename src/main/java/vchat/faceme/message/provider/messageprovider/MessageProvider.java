package vchat.faceme.message.provider.messageprovider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.GetMessageEvent;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.provider.message.IMessageProvider;

/**
 * Routed message handler for private, group and system conversations.
 */
@Route(path = "/message/model/handle")
public class MessageProvider implements IMessageProvider {

    @Override
    public void init(Context context) {
    }

    /**
     * Only the success callback of removeConversation2 emits a GetMessageEvent, marked handled,
     * whose message text is the conversation id; attach and error are ignored.
     */
    public void removeConversation(DisplayConversation.DisplayConversationType type, final String conversationId) {
        RongyunUtily.getInstance().removeConversation2(type, conversationId, new RongyunUtily.RongMessageCallback() {
            @Override
            public void onAttached(Object o) {

            }

            @Override
            public void onSuccess(Object o) {
                GetMessageEvent getMessageEvent = new GetMessageEvent();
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
    public void handleMessageA(String extra) {
        // clearMessages2 runs right after and does not wait for that callback.
        removeConversation(DisplayConversation.DisplayConversationType.PRIVATE, extra);
        RongyunUtily.getInstance().clearMessages2(DisplayConversation.DisplayConversationType.PRIVATE, extra);
    }

    @Override
    public void handleMessageB(String extra) {
        removeConversation(DisplayConversation.DisplayConversationType.GROUP, extra);
        RongyunUtily.getInstance().clearMessages2(DisplayConversation.DisplayConversationType.GROUP, extra);
    }

    @Override
    public void handleMessageC(String extra) {
        removeConversation(DisplayConversation.DisplayConversationType.SYSTEM, extra);
        RongyunUtily.getInstance().clearMessages2(DisplayConversation.DisplayConversationType.SYSTEM, extra);
    }

    @Override
    public String getPendingMessage() {
        return ConversationProvider.getInstance().getConversationId();
    }

}
