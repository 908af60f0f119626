/*
 * Row provider for a recommended user, view type 1: convert sets the avatar and display name from
 * the conversation user.
 */
package vchat.faceme.message.view.viewholder;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.widget.UserAvatarView;
import vchat.faceme.message.R;

/**
 * A user recommended to chat with: avatar and name.
 */
public class RecommendConversationProvider extends BaseItemProvider<DisplayConversation, BaseViewHolder> {

    @Override
    public int viewType() {
        // Must stay distinct from the 0, 2 and 4 used by the other conversation providers.
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.message_item_conversation_recommend;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayConversation data, int position) {
        UserBase user = data.getConversationUser();
        // With no conversation user, neither the avatar nor the name is set.
        if (user != null) {
            ((UserAvatarView) helper.getView(R.id.conversation_avatar)).setUser(user);
            helper.setText(R.id.conversation_name, user.getShowRemarkName());
        }
    }
}
