package vchat.common.event;

import java.util.Collections;
import java.util.Set;

/**
 * A group removed from the store, by its id and by its IM group id.
 */
public class GroupChatInfoRemoveEvent {

    private final Set<Long> groupIds;
    private final Set<String> rongyunGroupIds;

    public GroupChatInfoRemoveEvent(long groupId, String rongyunGroupId) {
        this.groupIds = Collections.singleton(groupId);
        this.rongyunGroupIds = Collections.singleton(rongyunGroupId);
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }

    public Set<String> getRongyunGroupIds() {
        return rongyunGroupIds;
    }
}
