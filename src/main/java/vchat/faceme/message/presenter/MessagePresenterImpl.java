package vchat.faceme.message.presenter;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;

import vchat.common.callback.IRequestCallBack;
import vchat.common.event.ReadStatusEvent;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.message.model.IMessageModle;
import vchat.faceme.message.utily.ConversationItemHandler;
import vchat.faceme.message.view.iv.IConversationView;

/**
 * Base of the message presenters: it keeps the context and the IM model, and does what both the
 * conversation list and a chat do with a conversation (read status, pin, delete).
 */
public class MessagePresenterImpl extends ForegroundPresenter<IConversationView> implements IMessagePresenter {
    protected Context context;
    protected IMessageModle model;

    public MessagePresenterImpl(Context context, IMessageModle model) {
        this.context = context;
        this.model = model;
    }

    /**
     * Clears the unread count and tells the conversation lists, which refetch the conversation.
     */
    public void markConversationRead(DisplayConversation.DisplayConversationType type, String targetId) {
        RongyunUtily.getInstance().clearUnreadStatus(type, targetId, new RongyunUtily.RongResultCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ReadStatusEvent event = new ReadStatusEvent();
                event.targetId = targetId;
                event.conversationType = type;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * A message that arrives in the open chat is read there, so the list must not count it.
     */
    public void markConversationRead(int conversationType, String targetId) {
        for (DisplayConversation.DisplayConversationType type : DisplayConversation.DisplayConversationType.values()) {
            if (type.getValue() == conversationType) {
                markConversationRead(type, targetId);
                return;
            }
        }
    }

    /**
     * Puts the conversation on top of the list; the view, when it takes the list, gets it again.
     */
    public void pinConversation(DisplayConversation.DisplayConversationType type, String targetId) {
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.setValue(type.getValue()), targetId, true,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean pinned) {
                        if (view instanceof IRequestCallBack) {
                            model.loadConversationList((IRequestCallBack) view);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    /**
     * Takes the conversation off the list and deletes its messages. Callers pass 0 as the time.
     */
    public void deleteConversation(DisplayConversation.DisplayConversationType type, String targetId, long time) {
        model.removeConversation(type, targetId, new IRequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                RongyunUtily.getInstance().clearMessages(type, targetId);
            }

            @Override
            public void onFailure(Object o) {
            }
        });
    }

    public boolean isStranger(DisplayConversation conversation) {
        return ConversationItemHandler.isStranger(conversation);
    }
}
