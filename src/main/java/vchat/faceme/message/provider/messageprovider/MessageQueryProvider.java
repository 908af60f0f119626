package vchat.faceme.message.provider.messageprovider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import vchat.common.callback.IRequestCallBack;
import vchat.common.event.ConversationListUnreadCountEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.MessageCountEvent;
import vchat.common.event.ReadStatusEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.provider.message.IMessageQueryProvider;

/**
 * Routed answer to "are there unread messages": the unread total of the private, group and system
 * conversations. The IM client answers on the main thread, so the total is counted again whenever
 * a message arrives, a chat is read, a user is stored or a conversation list changes, and a query returns the last
 * count; a count that changed is posted (MessageCountEvent), so the Messages tab asks again.
 */
@Route(path = "/message/model/query")
public class MessageQueryProvider implements IMessageQueryProvider {

    private volatile int unreadCount = 0;

    @Override
    public void init(Context context) {
        EventBus.getDefault().register(this);
        countUnread();
    }

    @Override
    public boolean hasUnreadMessages() {
        return unreadCount > 0;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(GetMessageEvent event) {
        countUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCount(MessageCountEvent event) {
        countUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadStatus(ReadStatusEvent event) {
        countUnread();
    }

    /** The IM list leaves out a conversation until its user is stored: it counts once the user is. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChange(UserChangeEvent event) {
        countUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationListCount(ConversationListUnreadCountEvent event) {
        countUnread();
    }

    private void countUnread() {
        // Raw, as the client reports a failure with its error code.
        RongyunUtily.getInstance().getConversationList(new IRequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                int count = 0;
                for (DisplayConversation conversation : (List<DisplayConversation>) result) {
                    count += conversation.getUnreadMessageCount();
                }
                if (count != unreadCount) {
                    unreadCount = count;
                    EventBus.getDefault().post(new MessageCountEvent(count));
                }
            }

            @Override
            public void onFailure(Object error) {
            }
        }, DisplayConversation.DisplayConversationType.PRIVATE, DisplayConversation.DisplayConversationType.GROUP,
                DisplayConversation.DisplayConversationType.SYSTEM);
    }
}
