/*
 * Runs the chat screen for a group conversation on top of ConversationActivity. It resolves the
 * group id from the launching intent and asks GroupConversationPresenterImpl for the group, which
 * answers through bindGroupInfo or onGroupLoadFailed. The first successful bind fills the toolbar
 * header and starts message loading plus a server refresh of the group. Group, member and user
 * change events set needRefresh before reloading, so their later binds skip message loading. A
 * removal event for the open group closes the screen, and the title, avatar and right icon open
 * the group detail screen once the group is known.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.GroupChatInfoChangeEvent;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.GroupChatMemberChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.SchemeManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.util.AvatarGenerator;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.presenter.GroupConversationPresenterImpl;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IContralPanel;
import vchat.faceme.message.view.iv.IGroupConView;

@Route(path = "/message/groupconversation/detail")
public class GroupConversationActivity extends ConversationActivity<GroupConversationPresenterImpl> implements IGroupConView, IContralPanel, ConversationAdapter.IMessageHandler {

    /**
     * Group last given to bindGroupInfo; it stays null until the first load answers, and the click
     * and event handlers below return early while it is null.
     */
    GroupChatInfo groupInfo;
    /**
     * Set just before a reload caused by a change event or a member's user update, so the next
     * bindGroupInfo skips messages and the server refresh; bindGroupInfo and onGroupLoadFailed
     * clear it.
     */
    boolean needRefresh = false;

    /**
     * Makes both the title text and the title avatar open /message/group_detail, passing targetId
     * and the numeric group id that GroupDetailActivity reads as group_chat_groupid. Taps before
     * the first bind do nothing because the group id is not known yet.
     */
    private void bindGroupDetailClick() {
        leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupInfo == null) {
                    return;
                }
                Postcard postcard = ARouter.getInstance().build("/message/group_detail");
                postcard.withString("targetId", targetId);
                postcard.withLong("group_chat_groupid", groupInfo.getGroupId());
                postcard.navigation();
            }
        });
        toolBar.getLeftTitleImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupInfo == null) {
                    return;
                }
                Postcard postcard = ARouter.getInstance().build("/message/group_detail");
                postcard.withString("targetId", targetId);
                postcard.withLong("group_chat_groupid", groupInfo.getGroupId());
                postcard.navigation();
            }
        });
    }

    @Override
    protected void onPreparePresenters() {
        super.onPreparePresenters();
    }

    @Override
    void onScrolledToBottom() {
        reloading = false;
        // Asks the presenter for a page of 10 remote history messages starting from lastSentTime,
        // then reports the input state for this conversation type.
        getPresenter().fetchRemoteHistory(messages, targetId, lastSentTime, 10);
        getPresenter().onInputStateChanged(conversationType, messages);
    }

    @Override
    Object getSenderInfo() {
        // Returns null until bindGroupInfo has stored a group.
        return groupInfo;
    }

    @Override
    void loadConversationInfo() {
        requestGroupInfo(targetId);
    }

    @Override
    void handleIntent(Intent intent) {
        // The conversation type is fixed to group before anything is read, even when the intent is
        // null.
        conversationType = Values.CONVERSATION_TYPE_GROUP;
        if (intent != null) {
            targetId = intent.getStringExtra("targetId");
            // Without a targetId extra, the id is taken from the targetId query parameter of the
            // scheme URI carried by the intent; if that URI is absent the value read from the
            // extra is kept.
            if (TextUtils.isEmpty(targetId)) {
                Uri uri = SchemeManager.getInstance().getIntentUri(intent);
                if (uri != null) {
                    targetId = SchemeManager.getInstance().getUriQueryParameter(uri, "targetId");
                }
            }
            // The enter event is posted only for a non-null intent, after targetId has been
            // resolved.
            postEnterEvent();
        }
    }

    @Override
    public void setTitleClickable(boolean enable) {
        // Type 1 shows the detail icon and binds the title clicks; type 2 hides the icon and
        // detaches both title listeners, while the right icon keeps the listener set in
        // initControlPanel.
        if (enable) {
            setRightIconType(1);
            bindGroupDetailClick();
        } else {
            setRightIconType(2);
            leftTitle.setOnClickListener(null);
            toolBar.getLeftTitleImage().setOnClickListener(null);
        }
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
    }

    @Override
    public ChargeInfo getChargeInfo() {
        // Group chats carry no charge info, so callers receive null.
        return null;
    }

    @Override
    protected void updateToolbarActions() {
        // Type 2 hides the right icon until setTitleClickable(true) switches it to type 1.
        setRightIconType(2);
    }

    @Override
    public void onMessagesChanged() {
    }

    @Override
    public void receiveMessage(DisplayMessage displayMessage) {
        super.receiveMessage(displayMessage);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onGroupLoadFailed() {
        // The group could not be loaded. This refreshes it from the server, shows a toast and
        // closes the screen.
        needRefresh = false;
        getPresenter().refreshGroup(targetId);
        CommonToast.show("error");
        finish();
    }

    @Override
    void initControlPanel() {
        // The right icon opens the same detail route as the title and ignores taps before the
        // group is bound.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupInfo == null) {
                    return;
                }
                Postcard postcard = ARouter.getInstance().build("/message/group_detail");
                postcard.withString("targetId", targetId);
                postcard.withLong("group_chat_groupid", groupInfo.getGroupId());
                postcard.navigation();
            }
        });
        bindGroupDetailClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupInfoChange(GroupChatInfoChangeEvent event) {
        // Reloads only when the event lists the open group's id; setting needRefresh first makes
        // the reply skip message loading.
        if (null != groupInfo && event.getGroupIds().contains(groupInfo.getGroupId())) {
            needRefresh = true;
            requestGroupInfo(targetId);
        }
    }

    @Override
    public void onCallClick(UserBase userBase, ImCallMessageBean.CallType type) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupMemberChange(GroupChatMemberChangeEvent event) {
        // Member changes are keyed by group id; a change for this group reloads it through
        // loadConversationInfo with needRefresh set.
        if (null != groupInfo && event.getChangedMembers().containsKey(groupInfo.getGroupId())) {
            needRefresh = true;
            loadConversationInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupRemove(GroupChatInfoRemoveEvent event) {
        // Closes the chat when the open group is among the removed ids; events arriving before the
        // first bind are ignored.
        if (null != groupInfo && event.getGroupIds().contains(groupInfo.getGroupId())) {
            LogUtil.log("sam_groupconversation", "群被删除，退出聊天框");
            finish();
        }
    }

    @Override
    public void setRightIconType(int type) {
        // Only the value 1 shows the group detail image; any other value hides the icon.
        if (1 == type) {
            rightImage.setVisibility(View.VISIBLE);
            toolBar.setRightImage1(R.mipmap.group_detail_icon);
        } else {
            rightImage.setVisibility(View.GONE);
        }
    }

    @Override
    boolean shouldFetchHistory() {
        // Returns true unconditionally for group chats.
        return true;
    }

    public void requestGroupInfo(String targetId) {
        getPresenter().loadGroupInfo(targetId);
    }

    @Override
    public String getRemarkName() {
        // Reads the remark from the bound group, so it needs bindGroupInfo to have run first.
        return groupInfo.getRemark();
    }

    @Override
    @Nullable
    protected GroupConversationPresenterImpl createPresenter() {
        // The presenter gets this activity as its view and a model that is also built around this
        // activity.
        MessageModleImpl model = new MessageModleImpl(this);
        return new GroupConversationPresenterImpl(this, model);
    }

    @Override
    public void refreshItem(int position) {
        super.refreshItem(position);
    }

    @Override
    void resetVoiceUi() {
    }

    @Override
    void setupRightButtons() {
    }

    @Override
    public void updateLastSentTime() {
        super.updateLastSentTime();
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void showLeaveRoomDialog() {
    }

    @Override
    public void onVideoCallClick() {
    }

    @Override
    public void onVoiceCallClick() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public void onRefreshDone() {
    }

    @Override
    public void bindGroupInfo(GroupChatInfo groupInfo) {
        // The group is stored even when null, but a null group leaves the header and loading
        // untouched.
        this.groupInfo = groupInfo;
        if (null != this.groupInfo) {
            adapter.setChatTarget(groupInfo, conversationType);
            // The header shows the display name, the group avatar and the member count in
            // parentheses; a group of 12 members shows (12).
            leftTitle.setText(groupInfo.getDisplayName());
            toolBar.getLeftTitleImage().setVisibility(View.VISIBLE);
            AvatarGenerator.showGroupAvatar(GroupConversationActivity.this, toolBar.getLeftTitleImage().getmFaceImageView(), groupInfo);
            toolBar.getLeftSecondTitle().setVisibility(View.VISIBLE);
            toolBar.getLeftSecondTitle().setText("(" + groupInfo.getMembers().size() + ")");
            toolBar.getLeftSecondTitle().setTextColor(ContextCompat.getColor(this, R.color.white));

            // The mute icon follows isGroupType(), the same flag GroupDetailActivity shows as its
            // no-disturb switch state.
            if (groupInfo.isGroupType()) {
                toolBar.getLeftTipImage().setVisibility(View.VISIBLE);
                toolBar.getLeftTipImage().setImageResource(R.mipmap.mute_icon);
            } else {
                toolBar.getLeftTipImage().setVisibility(View.GONE);
            }
            // Membership is checked on every non-null bind, including binds that follow a change
            // event.
            getPresenter().checkGroupMember(groupInfo.getGroupId());
            // Only a bind not triggered by a change loads messages and refreshes the group from the
            // server. Refresh binds update the header only.
            if (!needRefresh) {
                loadMessages();
                getPresenter().refreshGroup(targetId);
            }
            // Cleared after each non-null bind, so a later bind without a preceding change loads
            // messages again.
            needRefresh = false;
        }
    }

    @Override
    public void onMessagesLoaded(List<DisplayMessage> list) {
        super.onMessagesLoaded(list);
    }

    @Override
    void refreshUserInfo(Set<Long> set) {
        // Triggers at most one reload: the first inspected member whose user id is in the changed
        // set sets needRefresh and requests the group. With members A to G and a set holding only
        // F, the loop returns after E at index 4 and nothing is reloaded.
        if (null != groupInfo && groupInfo.getMembers() != null && groupInfo.getMembers().size() > 0) {
            ArrayList<GroupChatMember> members = (ArrayList<GroupChatMember>) groupInfo.getMembers();
            int i = 0;
            // checks at most the first five members
            for (GroupChatMember member : members) {
                if (set.contains(member.getUserId())) {
                    needRefresh = true;
                    requestGroupInfo(targetId);
                    return;
                }
                if (i == 4) {
                    return;
                }
                i++;
            }
        }
    }

    @Override
    void saveMessage(DisplayMessage message) {
    }

    @Override
    public void updateProgress(DisplayMessage msg, int progress) {
        super.updateProgress(msg, progress);
    }

    @Override
    public void setPanelShown(boolean bShown) {
        super.setPanelShown(bShown);
    }

    @Override
    public UserBase getUserBase() {
        return null;
    }

    @Override
    public void onCardInfoClick(ImCardInfoBean cardInfo) {
        if (groupInfo == null) {
            return;
        }
        // A shared card for the group already open only shows a tip toast; cards for other groups
        // go to the default handling in ConversationActivity.
        if (groupInfo.getGroupId() == cardInfo.groupId) {
            CommonToast.show(R.string.conversion_group_share_card_joined_tip);
        } else {
            super.onCardInfoClick(cardInfo);
        }
    }

    @Override
    public void onUnreadChanged(int unreadCount) {
    }

    @Override
    public void onGroupMemberClick(GroupChatMember member) {
    }
}
