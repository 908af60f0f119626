/*
 * Row provider for the visitors entry, view type 4. convert casts the row to VisitorsConversation,
 * shows the total visitor count in the content line and shows the unread count on the badge.
 */
package vchat.faceme.message.view.viewholder;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.widget.UnreadTextView;
import vchat.faceme.message.R;

/**
 * The visitors entry: how many users viewed the profile, and how many of them are new.
 */
public class VisitorsConversationProvider extends BaseItemProvider<DisplayConversation, BaseViewHolder> {

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.message_item_conversation_visitors;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayConversation data, int position) {
        // Only VisitorsConversation rows may reach this view type; any other DisplayConversation
        // throws ClassCastException here.
        VisitorsConversation conversation = (VisitorsConversation) data;
        // Null counts read as 0.
        long total = conversation.getTotalMsgCount() == null ? 0 : conversation.getTotalMsgCount();
        long unread = conversation.getUnReadMsgCount() == null ? 0 : conversation.getUnReadMsgCount();
        helper.setText(R.id.conversation_content, mContext.getString(R.string.message_visitors_count, total));
        UnreadTextView unreadView = helper.getView(R.id.conversation_unread);
        // The badge takes an int, so the long count is cast down.
        unreadView.setNumber((int) unread);
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
