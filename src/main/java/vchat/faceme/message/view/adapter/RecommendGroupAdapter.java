/*
 * Fills recommended-group rows with the group name, message, join button and avatar, using
 * BaseQuickAdapter's single item layout. convert binds one row at a time. When the group has no
 * avatar of its own, collectMemberAvatars supplies the member avatars for the combined image.
 */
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

        // Rows without group info show an empty name and an empty avatar grid, and report no
        // clicks on their join button.
        RecommendGroup.GroupInfoBean group = item.getGroupInfo();
        // getIsIn of 0 shows "Join" and keeps the button enabled. Any other value shows "Joined"
        // and disables the button, as set just below.
        helper.setText(R.id.name, group == null ? "" : group.getName())
                .setText(R.id.content, item.getMessage())
                .setText(R.id.join, item.getIsIn() == 0 ? "Join" : "Joined");
        if (group != null) {
            // A registered child view reports taps through BaseQuickAdapter's item child click
            // listener, not the row click.
            helper.addOnClickListener(R.id.join);
        }

        helper.getView(R.id.join).setEnabled(item.getIsIn() == 0);

        // A null or empty message hides the content view so the row collapses, and a message makes
        // it visible again when the row is rebound.
        if (TextUtils.isEmpty(item.getMessage())) {
            helper.getView(R.id.content).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.content).setVisibility(View.VISIBLE);
        }

        // With no avatar, a combined image is built from the member avatars.
        if (group != null && !TextUtils.isEmpty(group.getAvatar())) {
            ((FaceImageView) helper.getView(R.id.image)).loadImage(group.getAvatar());
        } else {
                // The grid receives the member avatars in list order and may receive an empty
                // array.
                AvatarGenerator.showAvatarGrid(mContext, ((FaceImageView) helper.getView(R.id.image)),collectMemberAvatars(item));
        }
    }

    private String[] collectMemberAvatars(RecommendGroup item) {
        List<String> avatars = new ArrayList<>();
        RecommendGroup.GroupInfoBean group = item.getGroupInfo();
        // A missing group or member list yields an empty array.
        if (group != null && group.getMembers() != null) {
            // Each member adds its avatar as returned, including null or empty values.
            for (int i = 0; i < group.getMembers().size(); i++) {
                RecommendGroup.GroupInfoBean.MembersBean m = group.getMembers().get(i);
                avatars.add(m.getAvatar());
            }
        }
        return avatars.toArray(new String[]{});
    }
}
