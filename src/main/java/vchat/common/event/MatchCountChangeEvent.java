package vchat.common.event;

/**
 * The number of free video matches left today.
 */
public class MatchCountChangeEvent {

    private final int count;

    public MatchCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
