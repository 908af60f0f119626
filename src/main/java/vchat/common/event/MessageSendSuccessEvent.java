/*
 * Public fields hold a message, an untyped payload and two flags, sending and failed, that both
 * start false.
 */
package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

public class MessageSendSuccessEvent {

    public DisplayMessage message;
    public Object payload;
    public boolean sending = false;
    public boolean failed = false;
}
