package vchat.common.event;

import vchat.common.entity.RoomUser;

/**
 * Has no fields, so no VIP user is ever held.
 */
public class RoomJoinedVipUserEvent {
    // Not backed by any state; always throws a NullPointerException.
    public RoomUser getVipUser() {
        throw null;
    }
}
