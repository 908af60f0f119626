/*
 * Carries one integer input state, 0 until setInputState stores a value.
 */
package vchat.common.event;

public class ConversationEditTextEvent {
    int inputState;
    public void setInputState(int inputState) {
        this.inputState = inputState;
    }

    public int getInputState() {
        return inputState;
    }
}
