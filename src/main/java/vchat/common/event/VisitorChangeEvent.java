/*
 * Exposes the ids as a public final set, filled from one id or many.
 */
package vchat.common.event;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * New visits from these users were stored.
 */
public class VisitorChangeEvent {

    public final Set<Long> userIds;

    public VisitorChangeEvent(Collection<Long> userIds) {
        this.userIds = new HashSet<>(userIds);
    }

    public VisitorChangeEvent(long userId) {
        // Collections.singleton makes a one-element set that cannot be changed.
        this.userIds = Collections.singleton(userId);
    }
}
