package vchat.common.event;

import java.util.Set;

/**
 * Has no fields, so no invited user ids are ever held.
 */
public final class InviteUserChangeEvent {
    // Not backed by any state; always throws a NullPointerException.
    public Set<Long> getInvitedUserIds() {
        throw null;
    }
}
