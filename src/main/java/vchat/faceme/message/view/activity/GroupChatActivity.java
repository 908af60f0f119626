/*
 * Group chat hub at the "/message/group_chat" route, showing the user's groups, an unread badge
 * and a recommend-group entry. initContent binds views, registers on EventBus, builds the list and
 * asks the presenter for the unread count and the recommend card. The group list reloads on every
 * onResume and on each group create, change, remove, member-change and user-info event. Tapping a
 * row opens that group's conversation. The recommend entry requests recommended groups;
 * showMoreRecommendGroups then opens GroupRecommendActivity or, when no groups come back, the
 * interest page built from the returned tags.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.entity.response.TagLabel;
import vchat.common.event.GroupChatInfoChangeEvent;
import vchat.common.event.GroupChatInfoCreateEvent;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.GroupChatMemberChangeEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.widget.UnreadTextView;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.contract.GroupChatContract;
import vchat.faceme.message.presenter.GroupChatPresenter;
import vchat.faceme.message.view.adapter.GroupAdapter;

@Route(path = "/message/group_chat")
public class GroupChatActivity extends TitleBaseActivity<GroupChatPresenter>
        implements GroupChatContract.View {

    @BindView(R2.id.unread_msg)
    UnreadTextView unreadTextView;

    @BindView(R2.id.my_group_recycler)
    RecyclerView myGroupRecycler;
    @BindView(R2.id.tv_my_group)
    TextView tvMyGroup;
    private GroupAdapter groupAdapter;
    /**
     * Shared with GroupAdapter; showGroupList refills it in place so the adapter keeps the same
     * list object.
     */
    private List<GroupChatInfo> groupChatInfos = new ArrayList<>();
    private List<RecommendGroup> recommendGroups = new ArrayList<>();

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myGroupRecycler.setLayoutManager(layoutManager);
        groupAdapter = new GroupAdapter(groupChatInfos);
        myGroupRecycler.setAdapter(groupAdapter);
        // The tapped row's GroupChatInfo name is passed as the conversation targetId.
        groupAdapter.setOnItemClickListener((adapter, view, position) -> {
            Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
            postcard.withString("targetId", groupChatInfos.get(position).getName());
            postcard.navigation();
        });
    }

    private void openInterestPage(List<TagLabel> tags) {
        // The tags must really be an ArrayList, or this cast throws ClassCastException.
        Intent intent = InterestActivity.createIntent(this, (ArrayList<TagLabel>) tags);
        startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_chat;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; all subscribers here run on the main thread.
        EventBus.getDefault().register(this);
        getToolbar().setLeftText("Group Chat");
        initRecycler();
        presenter.loadUnreadCount();
        presenter.loadRecommendCard();
    }

    @Override
    public void showUnreadCount(int count) {
        unreadTextView.setNumber(count);
    }


    @Override
    public void showGroupList(List<GroupChatInfo> list) {
        // A null list keeps whatever is shown. An empty list clears the rows and hides the "my
        // group" header.
        if (list != null) {
            groupChatInfos.clear();
            groupChatInfos.addAll(list);
            if (list.isEmpty()) {
                tvMyGroup.setVisibility(View.GONE);
            } else {
                tvMyGroup.setVisibility(View.VISIBLE);
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateEvent(GroupChatInfoCreateEvent event) {
        presenter.loadGroupList();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the presenter during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoChangeEvent event) {
        presenter.loadGroupList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoRemoveEvent event) {
        presenter.loadGroupList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangeEvent event) {
        presenter.loadGroupList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatMemberChangeEvent event) {
        presenter.loadGroupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after returning from screens such as group
        // creation.
        presenter.loadGroupList();
    }

    @OnClick({R2.id.create_group, R2.id.recommend_group})
    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.create_group) {
            // Create-group opens the group option screen with option value 1.
            Postcard postcard = ARouter.getInstance().build("/contacts/group/chat/option");
            postcard.withInt("group_chat_option", 1);
            postcard.navigation();
        } else if (viewId == R.id.recommend_group) {
            //屏蔽缓存
            presenter.resetRecommendCount();
            presenter.loadRecommendGroups();
        }
    }

    @Nullable
    @Override
    protected GroupChatPresenter createPresenter() {
        return new GroupChatPresenter();
    }

    /**
     * Empty, so no progress UI is shown while presenter tasks run; beginExec below likewise.
     */
    @Override
    public void endExec(ExecPresenter.Exec<?> exec) {

    }

    @Override
    public void beginExec(ExecPresenter.Exec<?> exec) {

    }

    @Override
    public void showRecommendGroups(RecommendGroupResponse result) {
        // The recommend entry is visible only when both the response and its card_info are
        // non-null.
        if (result != null) {
            if (result.card_info != null) {
                findViewById(R.id.recommend_group).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.recommend_group).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.recommend_group).setVisibility(View.GONE);
        }
    }

    @Override
    public void showMoreRecommendGroups(RecommendGroupResponse result) {
        if (result != null) {
            // Any non-null response hides the unread badge. If both groups and tags are empty,
            // nothing opens.
            unreadTextView.setVisibility(View.INVISIBLE);
            if (result.groups == null || result.groups.isEmpty()) {
                //无数据的时候，进入兴趣爱好
                if (result.tags != null && !result.tags.isEmpty()) {
                    openInterestPage(result.tags);
                }
            } else {
                //有数据的时候，进入推荐群
                Intent intent = new Intent(this, GroupRecommendActivity.class);
                startActivity(intent);
            }
        }
    }
}
