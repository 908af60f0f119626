package vchat.common.widget;

/**
 * Told by HeaderViewPager, while its pages move, whether the current page's start is visible.
 */
public interface ScrollListener {
    void onScroll(boolean startVisible);
}
