/*
 * Exposes only the group id given to its constructor, through getGroupId; there is no setter.
 */
package vchat.common.event;

import java.util.List;

import vchat.common.greendao.user.UserBase;

public final class GroupEnterMissUserEvent {
    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public GroupEnterMissUserEvent(long groupId, List<UserBase> userList) {
        this.groupId = groupId;
    }
}
