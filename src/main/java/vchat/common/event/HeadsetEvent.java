package vchat.common.event;

/**
 * A wired headset was plugged in (state 1) or out (state 0).
 */
public class HeadsetEvent {

    public int state;

    public HeadsetEvent(int state) {
        this.state = state;
    }
}
