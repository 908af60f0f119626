package vchat.common.event;

/**
 * A friend the current user deleted, by that friend's user id.
 */
public class DeleteFriendEvent {
    private final long friendId;

    public DeleteFriendEvent(long friendId) {
        this.friendId = friendId;
    }

    public long getFriendId() {
        return friendId;
    }
}
