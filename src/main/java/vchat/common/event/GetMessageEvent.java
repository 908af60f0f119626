package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

public class GetMessageEvent {

    public DisplayMessage displayMessage;
    /**
     * Public and starting false, so any receiver can mark the event. messageType defaults to 0.
     */
    public boolean handled = false;

    public int getMessageType() {
        return messageType;
    }

    public String getTargetId() {
        return targetId;
    }

    int messageType;
    String targetId;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

}
