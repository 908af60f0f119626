/*
 * Carries one conversation id string, null until set; EnterConversationEvent is a separate class
 * with no fields.
 */
package vchat.common.event;

public class EnterConverationEvent {
    String conversationId;
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
