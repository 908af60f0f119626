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

    public String getMessageText() {
        return messageText;
    }

    int messageType;
    String messageText;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

}
