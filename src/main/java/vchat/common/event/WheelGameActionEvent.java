/*
 * Carries one integer action code, starting at 0 until setAction changes it.
 */
package vchat.common.event;

public class WheelGameActionEvent {
    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    int action = 0;
}
