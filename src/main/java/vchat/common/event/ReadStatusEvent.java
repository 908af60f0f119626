package vchat.common.event;

import vchat.common.im.bean.DisplayConversation;

/**
 * The messages of the conversation with targetId were read.
 */
public class ReadStatusEvent {

    public String targetId;
    public DisplayConversation.DisplayConversationType conversationType;
}
