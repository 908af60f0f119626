/*
 * greenDAO entity for GROUP_CHAT_MEMBER_DB2. The unique index on groupId and userId keeps one row
 * per user in each group, while id is a separate row key.
 */
package vchat.common.greendao.groupchat;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A member of a group chat; one row per group and user.
 */
@Entity(nameInDb = "GROUP_CHAT_MEMBER_DB2", indexes = {@Index(value = "groupId ASC,userId ASC", unique = true)})
public class GroupChatMemberDB2 {

    // A Long, so a null id lets SQLite pick the key on insert; autoincrement stops the ids of
    // deleted rows from being used again.
    @Id(autoincrement = true)
    private Long id;

    private long userId;

    // Matches GroupChatDB2.groupId by value only.
    private long groupId;

    private String nickName;

    private long joinTime;


    // Pass null as the id for a member not yet stored; a duplicate pair of group and user fails
    // the unique index.
    public GroupChatMemberDB2(Long id, long userId, long groupId, String nickName, long joinTime) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.nickName = nickName;
        this.joinTime = joinTime;
    }

    public GroupChatMemberDB2() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getJoinTime() {
        return this.joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

}
