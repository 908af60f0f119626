/*
 * A swipe-to-reveal row. The first visible child is the content, and the other visible children
 * form a menu laid out beside it, outside the measured width. dispatchTouchEvent scrolls the whole
 * layout by the finger's horizontal movement, clamped to the menu width. On release it animates
 * open or closed, based on fling speed or a 40% position threshold. The static viewCache holds the
 * one row that is open, so a touch on another row closes it first. The static touchLocked lets
 * only one row handle a gesture at a time. onMeasure must run before touches, because it computes
 * menuWidth and snapThreshold.
 */
package vchat.contacts.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import vchat.contacts.R;

public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance. It is set by openMenu and cleared by closeMenu and clearCache, so
     * it points at the row currently open, if any.
     */
    private static SwipeMenuLayout viewCache;

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL. While it is set, another instance's DOWN
     * returns false, so that instance gets no further events of that gesture.
     */
    private static boolean touchLocked;

    /**
     * Raw position of the gesture's DOWN. It is compared with the release or move position to
     * decide whether the gesture moved past touch slop.
     */
    private PointF lastDownPoint = new PointF();

    /**
     * First pointer at DOWN; its X velocity decides a fling on release.
     */
    private int pointerId;
    private int touchSlop;
    private int maxFlingVelocity;
    private boolean isOpen;
    private VelocityTracker velocityTracker;
    private boolean swipeEnabled;
    private boolean iosStyle;
    private boolean leftSwipe;
    private SwipeScrollListener scrollListener;

    /**
     * 40% of menuWidth. For example, a 200 px menu gives 80 px.
     */
    private int snapThreshold;
    private int menuWidth;

    private int maxChildHeight;
    /**
     * Set in iOS style when this DOWN closed a different open row. The rest of that gesture then
     * neither scrolls nor reaches the children.
     */
    private boolean ignoreSwipe;
    /**
     * True when the raw X travel from DOWN to release exceeded touch slop. onInterceptTouchEvent
     * then swallows the UP, so a drag doesn't click a child.
     */
    private boolean moved;

    private ValueAnimator closeAnimator;
    private ValueAnimator openAnimator;

    private View contentView;
    /**
     * Unlike lastDownPoint, this is reset on every MOVE, so each scrollBy uses only the delta
     * since the previous event.
     */
    private PointF downPoint = new PointF();
    /**
     * Cleared once a single move delta exceeds touch slop. A tap outside an open menu then closes
     * it only if the finger stayed still.
     */
    private boolean canClick = true;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * All three flags default to true, and only the attributes present in the XML override them.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        this.swipeEnabled = true;
        this.iosStyle = true;
        this.leftSwipe = true;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContactsSwipeMenuLayout, defStyleAttr, 0);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ContactsSwipeMenuLayout_swipeEnable) {
                swipeEnabled = a.getBoolean(attr, true);
            } else if (attr == R.styleable.ContactsSwipeMenuLayout_ios) {
                iosStyle = a.getBoolean(attr, true);
            } else if (attr == R.styleable.ContactsSwipeMenuLayout_leftSwipe) {
                leftSwipe = a.getBoolean(attr, true);
            }
        }
        a.recycle();
    }

    /**
     * Nulling the field makes the next trackVelocity obtain a fresh tracker for the next gesture.
     */
    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Stops any running animation before a new one starts, so two animators never write scrollX at
     * the same time.
     */
    private void cancelAnimators(){
        if (null != closeAnimator && closeAnimator.isRunning())
            closeAnimator.cancel();
        if (null != openAnimator && openAnimator.isRunning())
            openAnimator.cancel();
    }

    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    /**
     * open the menu
     */
    public void openMenu() {
        // The row registers as open right away, before the animation ends. Disabling long click on
        // the content stops a press on the open row from firing a long press.
        viewCache = this;
        if (null != contentView){
            contentView.setLongClickable(false);
        }
        cancelAnimators();
        // Animates from the current scroll to the full menu width: positive for a menu on the
        // right, negative for one on the left. The overshoot interpolator lets it briefly pass the
        // target. isOpen becomes true only when the animation ends.
        openAnimator = ValueAnimator.ofInt(getScrollX(), leftSwipe ? menuWidth : -menuWidth);
        openAnimator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        openAnimator.setInterpolator(new OvershootInterpolator());
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = true;
            }
        });
        openAnimator.setDuration(300).start();
    }

    /**
     * close the menu
     */
    public void closeMenu() {
        // Clears the shared open-row reference, even if another row had registered since.
        viewCache = null;
        if (null != contentView){
            contentView.setLongClickable(true);
        }
        cancelAnimators();
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = false;
            }
        });
        closeAnimator.setDuration(300).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            // Every event, DOWN included, is fed to the tracker, so the release velocity covers
            // the whole gesture.
            trackVelocity(ev);
            VelocityTracker tracker = velocityTracker;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    canClick = true;
                    ignoreSwipe = false;
                    if (touchLocked) {
                        return false;
                    }
                    touchLocked = true;
                    downPoint.set(ev.getRawX(), ev.getRawY());
                    lastDownPoint.set(ev.getRawX(), ev.getRawY());
                    // Touching a different row while one is open closes that row. In iOS style the
                    // touch is spent on the closing and does not start a swipe.
                    if (null != viewCache) {
                        //if the cached view is not current view ,smoothly close the cached view
                        if (viewCache != this) {
                            viewCache.closeMenu();
                            ignoreSwipe = iosStyle;
                        }
                    }
                    pointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ignoreSwipe){
                        return super.dispatchTouchEvent(ev);
                    }
                    // Positive when the finger moved left since the last event. For example, raw x
                    // from 300 to 280 gives dx 20, and scrollBy(20) reveals more of a right-side
                    // menu.
                    float dx = downPoint.x - ev.getRawX();
                    //如果水平移动大于10，请求父控件不拦截
                    if (Math.abs(dx) > 10 || Math.abs(getScrollX()) > 10) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (Math.abs(dx) > touchSlop) {
                        canClick = false;
                    }
                    scrollBy((int) (dx), 0);//滑动使用scrollBy
                    // For a left swipe the scroll stays within 0..menuWidth.
                    if (leftSwipe) {
                        //越界修正
                        if (getScrollX() < 0) {
                            scrollTo(0, 0);
                        }
                        if (getScrollX() > menuWidth) {
                            scrollTo(menuWidth, 0);
                        }
                    } else {
                        // For a right swipe the scroll stays within -menuWidth..0.
                        if (getScrollX() < -menuWidth) {
                            scrollTo(-menuWidth, 0);
                        }
                        if (getScrollX() > 0) {
                            scrollTo(0, 0);
                        }
                    }

                    // Moves the reference point so the next MOVE scrolls only by its own delta.
                    downPoint.set(ev.getRawX(), ev.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Math.abs(ev.getRawX() - lastDownPoint.x) > touchSlop) {
                        moved = true;
                    }

                    if (!ignoreSwipe) {
                        // Velocity in pixels per second, capped at the system's maximum fling
                        // velocity.
                        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocityX = tracker.getXVelocity(pointerId);

                        // A fling faster than 1000 px/s decides by direction alone, whatever the
                        // scroll position. Negative means the finger moved left. The listener is
                        // told only in this leftward branch: 1 when it opens a left-swipe menu, 2
                        // when it closes a right-swipe one.
                        if (Math.abs(velocityX) > 1000) {
                            if (velocityX < -1000) {
                                if (leftSwipe) {
                                    openMenu();
                                    if (null != scrollListener){
                                        scrollListener.onMenuStateChanged(1);
                                    }
                                } else {
                                    closeMenu();
                                    if (null != scrollListener){
                                        scrollListener.onMenuStateChanged(2);
                                    }
                                }
                            } else {
                                if (leftSwipe) {
                                    closeMenu();
                                } else {
                                    openMenu();
                                }
                            }
                        } else {
                            // Slow releases snap by position. For example, with a 200 px menu, a
                            // scroll of 90 opens and a scroll of 60 closes.
                            if (Math.abs(getScrollX()) > snapThreshold) {
                                openMenu();
                            } else {
                                closeMenu();
                            }
                        }
                    }
                    // Runs on both UP and CANCEL, so the shared lock is released even when a
                    // parent cancels the gesture.
                    releaseVelocityTracker();
                    touchLocked = false;
                    break;
            }
        }
        // Events still reach the children, so taps on the content or menu buttons keep working
        // while swipes are tracked.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children get MarginLayoutParams because onMeasure and remeasureMatchChildren cast every
        // child's params to that type.
        return new MarginLayoutParams(getContext(), attrs);
    }


    @Override
    protected void onDetachedFromWindow() {
        // If this row is the open one, the static reference is dropped so it does not outlive the
        // view.
        clearCache();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //过滤上下滑动
                    if (Math.abs(ev.getRawX() - lastDownPoint.x) > touchSlop) {
                        // Once horizontal travel passes slop, the layout takes the gesture from
                        // its children.
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // With the menu open, a release over the content part closes the menu and is
                    // intercepted. For example, width 400 and scroll 200 make x < 200 count as
                    // content.
                    if (leftSwipe) {
                        if (getScrollX() > touchSlop) {
                            if (ev.getX() < getWidth() - getScrollX()) {
                                //点击删除按钮以外的区域关闭开启的菜单
                                if (canClick) {
                                    closeMenu();
                                }
                                //拦截点击关闭事件
                                return true;
                            }
                        }
                    } else {
                        // Mirror case for a left-side menu: content starts at x = -scrollX.
                        if (-getScrollX() > touchSlop) {
                            if (ev.getX() > -getScrollX()) {
                                //点击删除按钮以外的区域关闭开启的菜单
                                if (canClick) {
                                    closeMenu();
                                }
                                //拦截点击关闭事件
                                return true;
                            }
                        }
                    }
                    // After a drag, the UP is intercepted so the child under the finger gets no
                    // click.
                    if (moved) {
                        return true;
                    }
                    break;
            }
            // While a touch is spent closing another row, every event is intercepted, so children
            // get nothing from it.
            if (ignoreSwipe) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out in a row at the top padding. For a left swipe the content comes
        // first and the menu children follow to its right, beyond the visible width. Otherwise
        // each menu child is stacked leftward from the running right edge, so it sits left of the
        // content and a negative scroll reveals it.
        int childCount = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingLeft();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (0 == i) {
                    child.layout(
                            paddingLeft,
                            getPaddingTop(),
                            child.getMeasuredWidth() + paddingLeft,
                            getPaddingTop() + child.getMeasuredHeight()
                    );

                    paddingLeft += child.getMeasuredWidth();
                } else {
                    if (leftSwipe) {
                        child.layout(
                                paddingLeft,
                                getPaddingTop(),
                                child.getMeasuredWidth() + paddingLeft,
                                getPaddingTop() + child.getMeasuredHeight()
                        );
                        paddingLeft += child.getMeasuredWidth();
                    } else {
                        child.layout(
                                paddingRight - child.getMeasuredWidth(),
                                getPaddingTop(),
                                paddingRight,
                                getPaddingTop() + child.getMeasuredHeight()
                        );
                        paddingRight -= child.getMeasuredWidth();
                    }

                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The layout and every child are made clickable, so they consume DOWN and keep receiving
        // the rest of the gesture.
        setClickable(true);
        menuWidth = 0;
        maxChildHeight = 0;
        int childCount = getChildCount();

        // Without an exact height, MATCH_PARENT children are first measured before the row's
        // height is known. They need a second pass at the final height.
        boolean matchChildHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        int measuredWidth = 0;
        boolean needMeasureAgain = false;

        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            childView.setClickable(true);
            if (childView.getVisibility() != GONE) {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                MarginLayoutParams childParams = (MarginLayoutParams) childView.getLayoutParams();

                maxChildHeight = Math.max(maxChildHeight, childView.getMeasuredHeight());

                if (matchChildHeight && childParams.height == LayoutParams.MATCH_PARENT) {
                    needMeasureAgain = true;
                }

                if (i > 0) {
                    menuWidth += childView.getMeasuredWidth();
                } else {
                    contentView = childView;
                    measuredWidth = childView.getMeasuredWidth();
                }
            }
        }

        // The measured width covers only the content plus padding, which keeps the menu off-screen
        // until the row scrolls.
        setMeasuredDimension(
                measuredWidth + getPaddingLeft() + getPaddingRight(),
                maxChildHeight + getPaddingTop() + getPaddingBottom()
        );

        snapThreshold = menuWidth * 4 / 10;

        if (needMeasureAgain) {
            remeasureMatchChildren(childCount, widthMeasureSpec);
        }
    }

    @Override
    public boolean performLongClick() {
        // Long press is suppressed while the row is scrolled more than touch slop.
        if (Math.abs(getScrollX()) > touchSlop) {
            return false;
        }
        return super.performLongClick();
    }

    /**
     * Receives the states passed from the fling branch of dispatchTouchEvent: 1 or 2.
     */
    public interface SwipeScrollListener {

        public void onMenuStateChanged(int menuState);
    }

    /**
     * Measures each MATCH_PARENT child at exactly the row's measured height. Its width param is
     * pinned to its current measured width during the call, so only the height changes, then
     * restored.
     */
    private void remeasureMatchChildren(int count, int widthMeasureSpec) {
        int childHeightMeasuredSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                MarginLayoutParams childParams = (MarginLayoutParams) childView.getLayoutParams();
                if (childParams.height == LayoutParams.MATCH_PARENT) {
                    int originWidth = childParams.width;
                    childParams.width = childView.getMeasuredWidth();
                    measureChildWithMargins(childView, widthMeasureSpec, 0, childHeightMeasuredSpec, 0);
                    childParams.width = originWidth;
                }
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * When false, dispatchTouchEvent and onInterceptTouchEvent fall straight through to the
     * ViewGroup defaults.
     */
    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    public void setSwipeScrollListener(SwipeScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * the cached ViewGroup ，close it or clear it's cache when you want
     */
    public void clearCache() {
        // Snaps this row closed without animation, and only if it is the row registered as open.
        if (this == viewCache) {
            cancelAnimators();
            viewCache.scrollTo(0, 0);
            viewCache = null;
        }
    }
}
