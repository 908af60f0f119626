/*
 * Carries one message key string, null until setMessageKey stores one.
 */
package vchat.common.event;

public class DeleteMsgEvent {
    String messageKey;
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
