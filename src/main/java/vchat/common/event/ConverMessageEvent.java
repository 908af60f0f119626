package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * A message of a conversation changed in place (e.g. it was recalled).
 */
public class ConverMessageEvent {

    public DisplayMessage message;
}
