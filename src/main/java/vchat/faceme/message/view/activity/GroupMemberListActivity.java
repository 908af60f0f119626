/*
 * Lists a group's members in a five-column grid. It first shows the list passed in the
 * group_members extra, which may end with action entries, then asks GroupMemberPresenter to load
 * fresh members, which arrive in showMembers. Member changes for this group and any user info
 * change trigger another load, and removal of the group closes the screen. EventBus registration
 * in initContent is matched by unregistration in onDestroy.
 */
package vchat.faceme.message.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.GroupChatMemberChangeEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.contract.GroupMemberContract;
import vchat.faceme.message.presenter.GroupMemberPresenter;
import vchat.faceme.message.view.adapter.GroupMembersAdapter;

@Route(path = "/message/group_member")
public class GroupMemberListActivity extends TitleBaseActivity<GroupMemberPresenter> implements GroupMemberContract.View {
    @BindView(R2.id.recycler_view)
    RecyclerView recyclerView;

    private long groupId;
    /**
     * List handed to the adapter; showMembers clears and refills this same object before notifying
     * the adapter.
     */
    private List<MemberInfo> members = new ArrayList<>();
    private GroupMembersAdapter membersAdapter;

    @Override
    protected int getTitleBarColor() {
        StatusBarUtil.setLightStatusBar(this);
        return R.color.common_white;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        GridLayoutManager manager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(manager);

        groupId = getIntent().getLongExtra("group_chat_groupid", 0);
        // Empty when the extra is absent. The header count is set only for a non-empty list.
        members = (List<MemberInfo>) getIntent().getSerializableExtra("group_members");
        if (members == null) {
            members = new ArrayList<>();
        }
        getToolbar().setTitle(getString(R.string.members));
        if (members != null && !members.isEmpty()) {
            int selected = 0;
            // the last two entries may be action items rather than members
            for (int i = 0; i < Math.min(2, members.size()); i++) {
                // Counts entries with a non-zero type among at most the last two, and Math.min
                // keeps a one-entry list in range. For 6 members followed by type 1 and type 2
                // entries there are 8 entries, selected is 2 and the header shows (6).
                if (members.get(members.size() - 1 - i).type != 0) {
                    selected++;
                }
            }
            getToolbar().getLeftSecondTitle().setVisibility(View.VISIBLE);
            getToolbar().getLeftSecondTitle().setText("(" + (members.size() - selected) + ")");
        }

        membersAdapter = new GroupMembersAdapter(members);
        // The adapter reads the group id from the intent again, so it also gets 0 when the extra
        // is missing.
        membersAdapter.setGroupId(getIntent().getLongExtra("group_chat_groupid", 0));
        membersAdapter.setNameVisible(true);
        recyclerView.setAdapter(membersAdapter);

        // The extras give an immediate display, and this load replaces them when the presenter
        // answers.
        presenter.loadMembers(groupId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatMemberChangeEvent event) {
        if (event.getChangedMembers().containsKey(groupId)) {
            presenter.loadMembers(groupId);
        }
    }

    @Nullable
    @Override
    protected GroupMemberPresenter createPresenter() {
        return new GroupMemberPresenter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoRemoveEvent event) {
        if (event.getGroupIds().contains(groupId)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangeEvent event) {
        presenter.loadMembers(groupId);
    }

    @Override
    public void endExec(ExecPresenter.Exec<?> exec) {
    }

    @Override
    public void beginExec(ExecPresenter.Exec<?> exec) {
    }

    @Override
    public void showMembers(GroupChatInfo chatInfo, List<MemberInfo> memberInfos) {
        // Incomplete replies are ignored and the current grid stays.
        if (null == chatInfo || null == memberInfos) {
            return;
        }
        members.clear();
        List<MemberInfo> selected = new ArrayList<>();
        selected.addAll(memberInfos);
        int nCount = memberInfos.size();
        getToolbar().setTitle(chatInfo.getDisplayName());
        getToolbar().getLeftSecondTitle().setVisibility(View.VISIBLE);
        // The header count is taken from memberInfos before any action entry is added.
        getToolbar().getLeftSecondTitle().setText("(" + memberInfos.size() + ")");

        // Ownership is decided from the current user's id; with no user info the viewer counts as
        // a non-owner.
        boolean isOwner = UserManager.getInstance().getUserInfo() != null && chatInfo.getOwnerId() == UserManager.getInstance().getUserInfo().userId;

        // Adds the same action entries as the detail screen: owners get type 1, plus type 2 when
        // there is more than one member, and others get only type 1. No members are cut here, so
        // an owner's group of 12 shows 14 cells.
        if (isOwner) {
            selected.add(new MemberInfo(1));

            if (nCount > 1) {
                selected.add(new MemberInfo(2));
            }
        } else {
            selected.add(new MemberInfo(1));
        }

        members.clear();
        members.addAll(selected);
        // The adapter is told the whole data set changed, since the list was replaced in full.
        membersAdapter.notifyDataSetChanged();
    }
}
