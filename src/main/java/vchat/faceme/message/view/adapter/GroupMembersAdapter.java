/*
 * Binds the group member grid. Entries of type 1 and 2 act as add and remove buttons that open the
 * group option screen with option 2 or 3. Every other entry shows a member avatar that opens that
 * user's detail screen. The group id and the name switch are set from outside through setters.
 */
package vchat.faceme.message.view.adapter;

import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;

public class GroupMembersAdapter extends BaseQuickAdapter<MemberInfo, BaseViewHolder> {

    private boolean nameVisible;
    private long groupId;

    public GroupMembersAdapter(List<MemberInfo> list) {
        super(R.layout.layout_item_group_member, list);
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberInfo item) {
        helper.setText(R.id.name, item.remarkName);

        // nameVisible is read only while binding, so a change through setNameVisible shows only
        // after the rows are bound again.
        if (nameVisible) {
            helper.getView(R.id.name).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.name).setVisibility(View.GONE);
        }

        if (item.type == 1) {
            // add-member entry
            ((FaceImageView) helper.getView(R.id.avatar)).circle().loadResource(R.mipmap.message_add);
            // The listener is set on each bind, replacing whatever a recycled view held. It reads
            // the groupId field when clicked, so a later setGroupId still applies.
            helper.getView(R.id.avatar).setOnClickListener((v) -> {
                Postcard post = ARouter.getInstance().build("/contacts/group/chat/option");
                post.withInt("group_chat_option", 2);
                post.withLong("group_chat_groupid",groupId);
                post.navigation();
            });
        } else if (item.type == 2) {
            // remove-member entry
            ((FaceImageView) helper.getView(R.id.avatar)).circle().loadResource(R.mipmap.message_reduce);
            helper.getView(R.id.avatar).setOnClickListener((v) -> {
                Postcard postCard = ARouter.getInstance().build("/contacts/group/chat/option");
                postCard.withInt("group_chat_option", 3);
                postCard.withLong("group_chat_groupid",groupId);
                postCard.navigation();
            });
        } else {
            ((FaceImageView) helper.getView(R.id.avatar)).resize(SizeUtils.dp2px(49),SizeUtils.dp2px(49)).circle().loadUrl(item.avatar);
            helper.getView(R.id.avatar).setOnClickListener((v) -> {
                // Saves the source of the visit for this user, with the value 5, before the detail
                // screen opens.
                ProviderFactory.getInstance()
                        .getRelationProvider()
                        .saveUserSource(item.userId, 5);
                Postcard postCard = ARouter.getInstance().build("/contacts/detail");
                postCard.withLong("user_id", item.userId);
                postCard.navigation();
            });
        }

    }

    public void setNameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }
}
