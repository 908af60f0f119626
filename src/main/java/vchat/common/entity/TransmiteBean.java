package vchat.common.entity;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;

/**
 * One forward or share: the contact or the group it goes to and, when forwarding, the message.
 */
public class TransmiteBean {
    private UserBase contactBean;
    private GroupChatInfo group;
    private DisplayMessage displayMessage;

    public UserBase getContactBean() {
        return contactBean;
    }

    public void setContactBean(UserBase contactBean) {
        this.contactBean = contactBean;
    }

    public GroupChatInfo getGroup() {
        return group;
    }

    public void setGroup(GroupChatInfo group) {
        this.group = group;
    }

    public DisplayMessage getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(DisplayMessage displayMessage) {
        this.displayMessage = displayMessage;
    }
}
