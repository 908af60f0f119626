package vchat.common.event;

/**
 * New recommended users arrived; count is their number as text.
 */
public class RecommendEvent {

    public String count;

    public RecommendEvent(String count) {
        this.count = count;
    }
}
