/*
 * Carries a single integer key code, 0 until setKeyCode is called.
 */
package vchat.common.event;

public class EmojiKeyEvent {
    int keyCode;
    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
