package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * A message was sent, or failed to send.
 */
public class SendMessageEvent {

    public DisplayMessage message;
}
