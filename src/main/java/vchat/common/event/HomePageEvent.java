package vchat.common.event;

/**
 * The voice recorder started or stopped recording, so the home page can lock or free its tabs.
 */
public class HomePageEvent {

    public int position;
    public boolean recording;

    public HomePageEvent(boolean recording) {
        this.recording = recording;
    }

    public HomePageEvent(int position, boolean recording) {
        this.position = position;
        this.recording = recording;
    }
}
