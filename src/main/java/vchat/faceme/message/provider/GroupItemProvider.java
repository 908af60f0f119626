/*
 * Turns a group notice into one line of tip text under the time header. The operator is the
 * message's user, shown by remark name, or empty when there is no user info. The affected members
 * are joined with ", " and decide which of the three texts is used.
 */
package vchat.faceme.message.provider;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatMember;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A group notice in the middle of the chat: who created the group, joined it or was added.
 */
public class GroupItemProvider extends BaseMessageItemProvider {

    public GroupItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 31;
    }

    @Override
    public int layout() {
        return R.layout.message_item_tips;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        showTime(holder, message, position);
        ImGroupNtfMessageBean notice = (ImGroupNtfMessageBean) message.getContent();
        StringBuilder members = new StringBuilder();
        ImGroupNtfMessageBean.GroupNtfData data = notice.getGroupNtfData();
        // Missing notice data or a missing member list leaves the names empty, which selects the
        // joined text below.
        if (data != null && data.targetMembers != null) {
            for (GroupChatMember member : data.targetMembers) {
                if (members.length() > 0) {
                    members.append(", ");
                }
                members.append(member.getShowRemarkName());
            }
        }
        String operator = message.getUserInfo() != null ? message.getUserInfo().getShowRemarkName() : "";
        String text;
        // "Create" is checked first and does not look at members. Otherwise an empty member list
        // gives the joined text and a non-empty one the added text. Example: operator A with
        // members B and C gives the added text with A and "B, C".
        if ("Create".equals(notice.getOperation())) {
            text = mContext.getString(R.string.message_group_created, operator);
        } else if (TextUtils.isEmpty(members)) {
            text = mContext.getString(R.string.message_group_joined, operator);
        } else {
            text = mContext.getString(R.string.message_group_added, operator, members.toString());
        }
        holder.setText(R.id.tip_content, text);
    }
}
