package vchat.common.event;

/**
 * The unread message count changed.
 */
public class MessageCountEvent {

    public int count;

    public MessageCountEvent(int count) {
        this.count = count;
    }
}
