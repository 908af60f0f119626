package vchat.common.event;

/**
 * The draft of the conversation with targetId changed.
 */
public class DraftMsgEvent {

    public String targetId;

    public DraftMsgEvent(String targetId) {
        this.targetId = targetId;
    }
}
