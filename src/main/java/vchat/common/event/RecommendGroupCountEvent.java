package vchat.common.event;

/**
 * The number of recommended groups to show on the badge.
 */
public class RecommendGroupCountEvent {

    public int count;

    public RecommendGroupCountEvent(int count) {
        this.count = count;
    }
}
