package vchat.common.event;

/**
 * A conversation was deleted from the lounge box.
 */
public class RemoveBoxConversationEvent {

    private String targetId;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
