package vchat.faceme.message.view.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.util.AvatarGenerator;
import vchat.faceme.message.R;

/**
 * 推荐的群适配器
 */
public class RecommendGroupAdapter extends BaseQuickAdapter<RecommendGroup, BaseViewHolder> {


    public RecommendGroupAdapter(List<RecommendGroup> data) {
        super(R.layout.layout_item_recommend_group, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendGroup item) {

        // Rows without group info show an empty name and an empty avatar grid.
        if (item.getGroupInfo() == null) {
            helper.setText(R.id.name, "")
                    .setText(R.id.content, item.getMessage())
                    .setText(R.id.join, item.getIsIn() == 0 ? "Join" : "Joined");
            helper.getView(R.id.join).setEnabled(item.getIsIn() == 0);
            helper.getView(R.id.content).setVisibility(TextUtils.isEmpty(item.getMessage()) ? View.GONE : View.VISIBLE);
            AvatarGenerator.showAvatarGrid(mContext, ((FaceImageView) helper.getView(R.id.image)), new String[]{});
            return;
        }

        helper.setText(R.id.name, item.getGroupInfo().getName())
                .setText(R.id.content, item.getMessage())
                .addOnClickListener(R.id.join)
                .setText(R.id.join, item.getIsIn() == 0 ? "Join" : "Joined");

        // The join button stays clickable only for groups not yet joined. Clicks on it are
        // reported through the child-click listener registered above.
        helper.getView(R.id.join).setEnabled(item.getIsIn() == 0);

        if (TextUtils.isEmpty(item.getMessage())) {
            helper.getView(R.id.content).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.content).setVisibility(View.VISIBLE);
        }

        // Group info is known to be non-null here because of the early return. With no avatar, a
        // combined image is built from the member avatars.
        if (item.getGroupInfo() != null && !TextUtils.isEmpty(item.getGroupInfo().getAvatar())) {
            ((FaceImageView) helper.getView(R.id.image)).loadImage(item.getGroupInfo().getAvatar());
        } else {
                AvatarGenerator.showAvatarGrid(mContext, ((FaceImageView) helper.getView(R.id.image)),collectMemberAvatars(item));
        }
    }

    private String[] collectMemberAvatars(RecommendGroup item) {
        List<String> avatars = new ArrayList<>();
        RecommendGroup.GroupInfoBean group = item.getGroupInfo();
        // A null member list yields an empty array.
        if (group.getMembers() != null) {
            for (int i = 0; i < group.getMembers().size(); i++) {
                RecommendGroup.GroupInfoBean.MembersBean m = group.getMembers().get(i);
                avatars.add(m.getAvatar());
            }
        }
        return avatars.toArray(new String[]{});
    }
}
