/*
 * Binds friend rows from conversations, showing the partner's avatar, display name and the text of
 * the conversation's message, and exposing a close button as a child click.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.greendao.im.ImInvisibleTipBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;

public class FriendAdapter extends BaseQuickAdapter<DisplayConversation, BaseViewHolder> {


    public FriendAdapter(List<DisplayConversation> list) {
        super(R.layout.item_list_friend, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, DisplayConversation item) {
        DisplayMessage displayMessage = item.getMessage();
        UserBase user = item.getConversationUser();
        // Every item's message content must be an ImInvisibleTipBean; content of any other type
        // throws ClassCastException here.
        ImInvisibleTipBean imMessageBean = (ImInvisibleTipBean) displayMessage.getContent();
        FaceImageView iv = helper.getView(R.id.image_view);

        // only reload the avatar when the view does not already show it
        String tag = (String) iv.getTag();
        if (null == tag || !tag.equals(user.getThumbnailAvatar())) {
            iv.placeholderResource(R.drawable.default_avatar).circle().loadUrl(user.getThumbnailAvatar());
        }
        // The tag is stored after every bind, so the next bind of this view can skip reloading the
        // same avatar.
        iv.setTag(user.getThumbnailAvatar());

        UserBase showUser = item.getConversationUser();

        helper.setText(R.id.name, showUser.getShowRemarkName());

        helper.setText(R.id.content, imMessageBean.data);

        // Clicks on close are delivered through the adapter's item-child click listener rather
        // than the row click.
        helper.addOnClickListener(R.id.close);

    }
}
