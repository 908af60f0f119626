/*
 * Shows a group's detail page with avatar, name, a no-disturb switch, a short member grid, rename
 * and leave actions, and a share button that forwards the group to /contacts/search/transmit. The
 * group id comes from the group_chat_groupid extra, and GroupDetailPresenter answers each
 * loadGroupDetail call through showGroupDetail, which redraws the whole page. Loads run at start,
 * on every resume and when EventBus reports a member, info or user change. Removal of the group,
 * or onGroupExited after leaving, closes the screen. EventBus registration in initContent is
 * paired with unregistration in onDestroy.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.event.GroupChatInfoChangeEvent;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.GroupChatMemberChangeEvent;
import vchat.common.event.GroupEnterMissUserEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.util.AvatarGenerator;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.contract.GroupDetailContract;
import vchat.faceme.message.presenter.GroupDetailPresenter;
import vchat.faceme.message.view.widget.ItemMembers;
import vchat.faceme.message.widget.ExitFromGroupDialog;

@Route(path = "/message/group_detail")
public class GroupDetailActivity extends TitleBaseActivity<GroupDetailPresenter> implements GroupDetailContract.View {

    @BindView(R2.id.image)
    FaceImageView image;
    @BindView(R2.id.name)
    TextView name;
    @BindView(R2.id.members)
    ItemMembers members;
    @BindView(R2.id.mute_image)
    SwitchCompat muteImage;
    @BindView(R2.id.delete_remove)
    TextView deleteRemove;
    /**
     * Numeric group id from the intent, 0 when the extra is missing; the group events are matched
     * against it.
     */
    private long groupId;

    @BindView(R2.id.iv_edit_name)
    ImageView ivEditName;
    @BindView(R2.id.ll_name)
    LinearLayout llName;
    /**
     * Mirror of the switch state that lets the listener tell a user toggle from a programmatic
     * setChecked.
     */
    private boolean muted = false;
    /**
     * Set by showGroupDetail; rename, leave and the rename result read its id and remark.
     */
    private GroupChatInfo groupInfo;

    @Override
    protected int getTitleBarColor() {
        StatusBarUtil.setLightStatusBar(this);
        return R.color.common_white;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void onGroupExited() {
        finish();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        getIntent().getStringExtra("targetId");
        groupId = getIntent().getLongExtra("group_chat_groupid", 0);
        getToolbar().setTitle(getString(R.string.group_chat_info));
        // Sends a no-disturb request only when the checked state differs from muted.
        // showGroupDetail updates muted before calling setChecked, so loading a muted group sets
        // muted to true, the listener then sees true equal to true and sends nothing.
        muteImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (muted != isChecked) {
                presenter.setGroupNoDisturb(groupId, isChecked);
            }
            muted = isChecked;
        });
        requestGroupInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the rename screen started from onViewClicked; its key extra
        // holds the new name, which is sent to the presenter and shown at once without waiting for
        // a reload.
        if (RESULT_OK == resultCode && requestCode == 1) {
            String key = data.getStringExtra("key");
            presenter.renameGroup(groupInfo.getGroupId(), key);
            name.setText(key);
            CommonToast.show(getString(R.string.modified));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatMemberChangeEvent event) {
        // Reloads only for member changes keyed by this group's id.
        if (event.getChangedMembers().containsKey(groupId)) {
            presenter.loadGroupDetail(groupId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, for instance after the rename
        // screen; together with initContent the first appearance loads twice.
        presenter.loadGroupDetail(groupId);
    }

    private void requestGroupInfo() {
        presenter.loadGroupDetail(groupId);
    }


    @OnClick({R2.id.ll_name, R2.id.delete_remove})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_name) {
            // Passes the current remark as key so the rename screen can prefill it, and waits for
            // the result under request code 1.
            Intent intent = new Intent(this, ChangeGroupNameActivity.class);
            intent.putExtra("key", groupInfo.getRemark());
            startActivityForResult(intent, 1);
        } else if (id == R.id.delete_remove) {
            // The leave action asks the presenter to exit the group and dismisses the dialog; the
            // screen itself closes through onGroupExited.
            ExitFromGroupDialog dialog = new ExitFromGroupDialog(this).showWithOptions(false, false);
            dialog.setLeaveClickListener(view1 -> {
                presenter.exitGroup(groupInfo.getGroupId());
                dialog.dismiss();
            });
        }
    }

    @Nullable
    @Override
    protected GroupDetailPresenter createPresenter() {
        return new GroupDetailPresenter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoRemoveEvent event) {
        if (event.getGroupIds().contains(groupId)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoChangeEvent event) {
        if (event.getGroupIds().contains(groupId)) {
            presenter.loadGroupDetail(groupId);
        }
    }


    @Override
    public void showGroupDetail(GroupChatInfo chatInfo, List<MemberInfo> memberInfos) {
        // Incomplete replies are ignored and the previous display stays as it is.
        if (null == chatInfo || null == memberInfos) {
            return;
        }
        // selected keeps every member plus the action entries appended below, while memberInfos is
        // trimmed in place for the grid.
        List<MemberInfo> selected = new ArrayList<>();
        selected.addAll(memberInfos);
        boolean showAddBtn = false;
        int nCount = memberInfos.size();
        this.groupInfo = chatInfo;
        muted = groupInfo.isGroupType();
        muteImage.setChecked(muted);
        AvatarGenerator.showGroupAvatar(this, image, chatInfo);
        name.setText(chatInfo.getDisplayName());

        //title分享事件绑定
        getToolbar().setRightImage1(R.mipmap.message_share_group);
        // The share listener is replaced on every reload; it wraps the group id as a local
        // resource and opens the transmit search screen.
        getToolbar().setRightImage1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransmitResourceBean bean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(groupId));
                Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
                postcard.withParcelable("key_resource_bean", bean);
                postcard.navigation(v.getContext());
            }
        });

        getToolbar().setTitle(chatInfo.getDisplayName());
        getToolbar().getLeftSecondTitle().setVisibility(View.VISIBLE);
        // The count is taken before memberInfos is trimmed or gets action entries, so it is the
        // real member total.
        getToolbar().getLeftSecondTitle().setText("(" + memberInfos.size() + ")");

        // An owner's grid holds at most 8 members plus a type 1 entry, and a type 2 entry for more
        // than one member; others see up to 9 members plus type 1, with rename disabled. An owner
        // with 12 members keeps 8 and gets both entries, 10 cells, with showAddBtn false; a
        // non-owner with 5 keeps all 5 plus one entry, with showAddBtn true.
        if (UserManager.getInstance().getUserInfo() != null && chatInfo.getOwnerId() == UserManager.getInstance().getUserInfo().userId) {
            if (nCount <= 8) {
                showAddBtn = true;
            } else {
                memberInfos.subList(8, nCount).clear();
            }
            memberInfos.add(new MemberInfo(1));
            selected.add(new MemberInfo(1));
            if (nCount > 1) {
                memberInfos.add(new MemberInfo(2));
                selected.add(new MemberInfo(2));
            }
        } else {
            llName.setEnabled(false);
            ivEditName.setVisibility(View.GONE);
            if (nCount <= 9) {
                showAddBtn = true;
            } else {
                memberInfos.subList(9, nCount).clear();
            }
            memberInfos.add(new MemberInfo(1));
            selected.add(new MemberInfo(1));
        }
        members.setGroupId(chatInfo.getGroupId()).setMoreVisible(showAddBtn).setSelectedMembers(selected).setData(memberInfos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEnterMissUserEvent event) {
        // For a matching group, shows a tip dialog with no title and no cancel button, marked not
        // cancelable.
        if (event.getGroupId() == groupId) {
            TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
            builder.setTitle(null);
            builder.setCancelable(false);
            builder.setContentRes(R.string.invite_user_to_group_miss_some);
            builder.setCancelText(null);
            builder.create(this).show();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangeEvent event) {
        // Reloads for every user info change without filtering by user or group.
        presenter.loadGroupDetail(groupId);
    }

    @Override
    public void endExec(ExecPresenter.Exec<?> exec) {
    }

    @Override
    public void beginExec(ExecPresenter.Exec<?> exec) {
    }

    @Override
    public void onNoDisturbChanged() {

    }
}
