/*
 * greenDAO entity for table GROUP_CHAT_DB2, keyed by a long groupId that the caller supplies.
 * GroupChatMemberDB2 refers to a group only by holding the same number. No relation or foreign key
 * is declared, so removing one table's rows leaves the other table's rows as they were. No field
 * has @Property, so the column names come from the field names.
 */
package vchat.common.greendao.groupchat;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A group chat row; its members are GroupChatMemberDB2 rows with the same groupId.
 */
@Entity(nameInDb = "GROUP_CHAT_DB2")
public class GroupChatDB2 {

    @Id
    private long groupId;

    @Unique
    private String rongyunGroupId;

    private String name;

    private String avatar;

    private String notice;

    private long createTime;

    private long updateTime;

    private long ownerId;

    /**
     * An int column, 0 when unset; no values are defined here.
     */
    private int mute;


    /**
     * Arguments follow field order, with groupId first.
     */
    public GroupChatDB2(long groupId, String rongyunGroupId, String name, String avatar, String notice, long createTime, long updateTime, long ownerId, int mute) {
        this.groupId = groupId;
        this.rongyunGroupId = rongyunGroupId;
        this.name = name;
        this.avatar = avatar;
        this.notice = notice;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.ownerId = ownerId;
        this.mute = mute;
    }

    public GroupChatDB2() {
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRongyunGroupId() {
        return this.rongyunGroupId;
    }

    public void setRongyunGroupId(String rongyunGroupId) {
        this.rongyunGroupId = rongyunGroupId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNotice() {
        return this.notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getMute() {
        return this.mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

}
