/*
 * Keeps the affected user ids as a set, built from one id or many.
 */
package vchat.common.event;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stored users whose info changed.
 */
public class UserChangeEvent {

    private final Set<Long> userIds;

    public UserChangeEvent(Collection<Long> userIds) {
        // Copied into a new set, so duplicate ids merge into one.
        this.userIds = new HashSet<>(userIds);
    }

    public UserChangeEvent(long userId) {
        this.userIds = Collections.singleton(userId);
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public Set<Long> getUserIds() {
        return userIds;
    }
}
