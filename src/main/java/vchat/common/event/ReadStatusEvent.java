package vchat.common.event;

/**
 * The messages of the conversation with targetId were read.
 */
public class ReadStatusEvent {

    public String targetId;
}
