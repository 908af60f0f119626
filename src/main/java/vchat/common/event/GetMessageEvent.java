package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

public class GetMessageEvent {

    public DisplayMessage displayMessage;
    /**
     * Public and starting false, so any receiver can mark the event. messageId defaults to 0.
     */
    public boolean handled = false;

    public int getMessageId() {
        return messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    int messageId;
    String targetId;

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

}
