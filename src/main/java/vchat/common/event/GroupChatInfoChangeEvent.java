/*
 * Carries the ids of changed groups; the constructor stores the given Set as is, so later changes
 * to it show through getGroupIds.
 */
package vchat.common.event;

import java.util.Set;

/**
 * Stored groups whose info changed.
 */
public class GroupChatInfoChangeEvent {

    private final Set<Long> groupIds;

    public GroupChatInfoChangeEvent(Set<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }
}
