/*
 * Fills one row of layout_item_group per GroupChatInfo, showing the display name, the member count
 * in brackets and the group avatar drawn by AvatarGenerator.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.model.GroupChatInfo;
import vchat.common.util.AvatarGenerator;
import vchat.faceme.message.R;

/**
 * The user's groups: avatar, name and member count.
 */
public class GroupAdapter extends BaseQuickAdapter<GroupChatInfo, BaseViewHolder> {

    public GroupAdapter(List<GroupChatInfo> data) {
        super(R.layout.layout_item_group, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupChatInfo item) {
        helper.setText(R.id.name, item.getDisplayName());
        // A null member list counts as 0; three members show as "(3)".
        helper.setText(R.id.count, "(" + (item.getMembers() == null ? 0 : item.getMembers().size()) + ")");
        AvatarGenerator.showGroupAvatar(mContext, (FaceImageView) helper.getView(R.id.image), item);
    }
}
