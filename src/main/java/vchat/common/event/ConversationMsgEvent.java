/*
 * Carries one message string, null until setMessage is called.
 */
package vchat.common.event;

public class ConversationMsgEvent {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
