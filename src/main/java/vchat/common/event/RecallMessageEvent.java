package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * The other side recalled a message.
 */
public class RecallMessageEvent {

    public DisplayMessage message;
}
