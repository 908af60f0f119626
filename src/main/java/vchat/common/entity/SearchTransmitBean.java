package vchat.common.entity;

import vchat.common.greendao.user.UserBase;
import vchat.common.model.GroupChatInfo;

/**
 * A target picked to share or forward to: source 1 a contact, any other a group.
 */
public class SearchTransmitBean {
    public int source;
    public UserBase contactBean;
    public GroupChatInfo group;
}
