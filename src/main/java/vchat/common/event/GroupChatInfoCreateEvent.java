/*
 * Carries ids of newly stored groups; the given Set is kept by reference, so the sender should not
 * change it afterwards.
 */
package vchat.common.event;

import java.util.Set;

/**
 * Groups stored for the first time.
 */
public class GroupChatInfoCreateEvent {

    private final Set<Long> groupIds;

    public GroupChatInfoCreateEvent(Set<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }
}
