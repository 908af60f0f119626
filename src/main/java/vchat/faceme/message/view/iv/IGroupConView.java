package vchat.faceme.message.view.iv;

import vchat.common.model.GroupChatInfo;

/**
 * The group chat screen: its group, whether the user is still a member (the title opens the
 * group detail only then), and a group that could not be loaded.
 */
public interface IGroupConView extends IConversationView {
    void bindGroupInfo(GroupChatInfo groupInfo);

    void onGroupLoadFailed();

    void setTitleClickable(boolean enable);

    void onLoadStart();

    void onUnreadChanged(int unreadCount);
}
