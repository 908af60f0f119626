package vchat.common.event;

/**
 * Has no fields at all, so it never carries a friend id.
 */
public class DeleteFriendEvent {
    // Not backed by any state; always throws a NullPointerException.
    public long getFriendId() {
        throw null;
    }
}
