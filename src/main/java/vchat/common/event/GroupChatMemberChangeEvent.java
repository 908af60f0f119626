package vchat.common.event;

import java.util.Map;
import java.util.Set;

/**
 * For each group id, the ids of the members that joined, left or changed.
 */
public class GroupChatMemberChangeEvent {

    private final Map<Long, Set<Long>> changedMembers;

    public GroupChatMemberChangeEvent(Map<Long, Set<Long>> changedMembers) {
        this.changedMembers = changedMembers;
    }

    public Map<Long, Set<Long>> getChangedMembers() {
        return changedMembers;
    }
}
