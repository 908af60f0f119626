// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a layout around one content view, with an optional
// RefreshHeader child above it and RefreshFooter child below it. Pulling down at the top past the header's height (or
// autoRefresh) starts a refresh and calls the OnRefreshListener; pulling up at the end, or scrolling a list to its end
// while auto load more is on, starts a load and calls the OnLoadMoreListener. finishRefresh / finishLoadMore close them.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Only touch events start a pull in this stub, while the library also takes pulls passed up to it
 * through nested scrolling of the content.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_DURATION = 250;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private View mRefreshContent;
    private View mScrollableView;
    private RecyclerView mObservedList;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mFooterNoMoreData = false;

    private RefreshState mState = RefreshState.None;
    private int mSpinner;
    private int mHeaderHeight;
    private int mFooterHeight;
    private boolean mHeaderInitialized;
    private boolean mFooterInitialized;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private int mDragMode;
    private int mDragStartSpinner;

    /**
     * The kernel given to the header and footer does nothing in this stub, whereas in the library
     * they call it to move the spinner, change the state and start animations.
     */
    private final RefreshKernel mKernel = new RefreshKernel() {
    };

    private final RecyclerView.OnScrollListener mAutoLoadListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && mEnableAutoLoadMore && canLoadMore() && mState == RefreshState.None
                    && !recyclerView.canScrollVertically(1)) {
                startLoadMore(false);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipToPadding(false);
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findParts();
    }

    private void findParts() {
        mRefreshHeader = null;
        mRefreshFooter = null;
        mRefreshContent = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mRefreshFooter == null) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
        if (mRefreshHeader != null && isFront(mRefreshHeader)) {
            mRefreshHeader.getView().bringToFront();
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(mFooterNoMoreData);
            if (isFront(mRefreshFooter)) {
                mRefreshFooter.getView().bringToFront();
            }
        }
        mScrollableView = null;
    }

    private static boolean isFront(RefreshInternal part) {
        SpinnerStyle style = part.getSpinnerStyle();
        return style == SpinnerStyle.FixedFront || style == SpinnerStyle.MatchLayout;
    }

    /** The view that scrolls: the content, or the first list or scroll view inside it. */
    private View scrollableView() {
        if (mScrollableView == null && mRefreshContent != null) {
            Deque<View> queue = new ArrayDeque<>();
            queue.add(mRefreshContent);
            while (!queue.isEmpty()) {
                View view = queue.poll();
                if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                        || view instanceof NestedScrollView || view instanceof android.webkit.WebView) {
                    mScrollableView = view;
                    break;
                }
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        queue.add(group.getChildAt(i));
                    }
                }
            }
            if (mScrollableView == null) {
                mScrollableView = mRefreshContent;
            }
        }
        return mScrollableView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View scrollable = scrollableView();
        if (scrollable instanceof RecyclerView && scrollable != mObservedList) {
            if (mObservedList != null) {
                mObservedList.removeOnScrollListener(mAutoLoadListener);
            }
            mObservedList = (RecyclerView) scrollable;
            mObservedList.addOnScrollListener(mAutoLoadListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int contentHeight = 0;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, padH, lp.width);
            int childHeightSpec;
            if (child == mRefreshContent) {
                childHeightSpec = getChildMeasureSpec(heightMeasureSpec, padV, lp.height);
            } else if (isPart(child) && partStyle(child) == SpinnerStyle.MatchLayout) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - padV), MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (child == mRefreshContent) {
                contentHeight = child.getMeasuredHeight();
                contentWidth = child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(resolveSize(contentWidth + padH, widthMeasureSpec),
                resolveSize(contentHeight + padV, heightMeasureSpec));
        if (mRefreshHeader != null) {
            mHeaderHeight = mRefreshHeader.getView().getMeasuredHeight();
            if (!mHeaderInitialized) {
                mHeaderInitialized = true;
                mRefreshHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(mHeaderHeight));
            }
        }
        if (mRefreshFooter != null) {
            mFooterHeight = mRefreshFooter.getView().getMeasuredHeight();
            if (!mFooterInitialized) {
                mFooterInitialized = true;
                mRefreshFooter.onInitialized(mKernel, mFooterHeight, maxDrag(mFooterHeight));
            }
        }
    }

    private boolean isPart(View child) {
        return (mRefreshHeader != null && child == mRefreshHeader.getView())
                || (mRefreshFooter != null && child == mRefreshFooter.getView());
    }

    private SpinnerStyle partStyle(View child) {
        return mRefreshHeader != null && child == mRefreshHeader.getView()
                ? mRefreshHeader.getSpinnerStyle() : mRefreshFooter.getSpinnerStyle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            mRefreshContent.layout(left, top, left + mRefreshContent.getMeasuredWidth(),
                    top + mRefreshContent.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            SpinnerStyle style = mRefreshHeader.getSpinnerStyle();
            int headerTop = style == SpinnerStyle.Translate || style == SpinnerStyle.Scale ? top - mHeaderHeight : top;
            header.layout(left, headerTop, left + header.getMeasuredWidth(), headerTop + header.getMeasuredHeight());
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            SpinnerStyle style = mRefreshFooter.getSpinnerStyle();
            int footerTop = style == SpinnerStyle.Translate || style == SpinnerStyle.Scale
                    ? bottom : bottom - footer.getMeasuredHeight();
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(), footerTop + footer.getMeasuredHeight());
        }
        applySpinner();
    }

    private static int maxDrag(int height) {
        return (int) (Math.max(height, 1) * MAX_DRAG_RATE);
    }

    // ---- the spinner: how far the content is pulled (down > 0, up < 0) ----

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        applySpinner();
        if (spinner >= 0 && mRefreshHeader != null) {
            int height = Math.max(mHeaderHeight, 1);
            mRefreshHeader.onMoving(dragging, spinner / (float) height, spinner, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        if (spinner <= 0 && mRefreshFooter != null) {
            int height = Math.max(mFooterHeight, 1);
            mRefreshFooter.onMoving(dragging, -spinner / (float) height, -spinner, mFooterHeight, maxDrag(mFooterHeight));
        }
    }

    private void applySpinner() {
        float down = Math.max(mSpinner, 0);
        float up = Math.min(mSpinner, 0);
        if (mRefreshContent != null) {
            boolean headerFront = mRefreshHeader != null && isFront(mRefreshHeader);
            boolean footerFront = mRefreshFooter != null && isFront(mRefreshFooter);
            mRefreshContent.setTranslationY((headerFront ? 0 : down) + (footerFront ? 0 : up));
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            SpinnerStyle style = mRefreshHeader.getSpinnerStyle();
            header.setTranslationY(style == SpinnerStyle.Translate || style == SpinnerStyle.Scale ? down : 0);
            header.setVisibility(style == SpinnerStyle.Translate || style == SpinnerStyle.Scale || down > 0
                    ? VISIBLE : INVISIBLE);
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            SpinnerStyle style = mRefreshFooter.getSpinnerStyle();
            footer.setTranslationY(style == SpinnerStyle.Translate || style == SpinnerStyle.Scale ? up : 0);
            footer.setVisibility(style == SpinnerStyle.Translate || style == SpinnerStyle.Scale || up < 0
                    ? VISIBLE : INVISIBLE);
        }
    }

    private void animateSpinner(int target, int delay, Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mSpinner == target) {
            mAnimator = null;
            if (end != null) {
                if (delay > 0) {
                    postDelayed(end, delay);
                } else {
                    end.run();
                }
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(mSpinner, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(Math.max(delay, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mFooterNoMoreData;
    }

    private void startRefresh(boolean notify) {
        setState(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        animateSpinner(mHeaderHeight, 0, null);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        if (notify && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore(boolean released) {
        setState(RefreshState.Loading);
        if (mRefreshFooter != null && released) {
            mRefreshFooter.onReleased(this, mFooterHeight, maxDrag(mFooterHeight));
        }
        animateSpinner(-mFooterHeight, 0, null);
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, mFooterHeight, maxDrag(mFooterHeight));
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void close() {
        animateSpinner(0, 0, new Runnable() {
            @Override
            public void run() {
                setState(RefreshState.None);
            }
        });
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return detectDrag(ev);
            default:
                return false;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownY = mLastY = ev.getY();
        mDragMode = 0;
        mDragStartSpinner = mSpinner;
    }

    /** A vertical move past the touch slop, at the top (pull down) or at the end (pull up), starts a drag. */
    private boolean detectDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) < mTouchSlop || (mState != RefreshState.None && mState != RefreshState.PullDownToRefresh
                && mState != RefreshState.PullUpToLoad)) {
            return false;
        }
        View scrollable = scrollableView();
        if (dy > 0 && mEnableRefresh && (scrollable == null || !scrollable.canScrollVertically(-1))) {
            mDragMode = 1;
        } else if (dy < 0 && canLoadMore() && (scrollable == null || !scrollable.canScrollVertically(1))) {
            mDragMode = -1;
        }
        if (mDragMode != 0) {
            mDownY = mLastY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragMode == 0) {
            // no child took the gesture: watch it here for a pull
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startGesture(ev);
                return mEnableRefresh || canLoadMore() || super.onTouchEvent(ev);
            }
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !detectDrag(ev)) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                mLastY = ev.getY();
                int spinner = mDragStartSpinner + (int) ((mLastY - mDownY) * DRAG_RATE);
                if (mDragMode > 0) {
                    spinner = Math.min(Math.max(spinner, 0), maxDrag(mHeaderHeight));
                    setState(spinner >= Math.max(mHeaderHeight, 1) ? RefreshState.ReleaseToRefresh
                            : RefreshState.PullDownToRefresh);
                } else {
                    spinner = Math.max(Math.min(spinner, 0), -maxDrag(mFooterHeight));
                    setState(-spinner >= Math.max(mFooterHeight, 1) ? RefreshState.ReleaseToLoad
                            : RefreshState.PullUpToLoad);
                }
                moveSpinner(spinner, true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int mode = mDragMode;
                mDragMode = 0;
                if (mode > 0 && mState == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(true);
                } else if (mode < 0 && mState == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore(true);
                } else {
                    close();
                }
                return true;
            }
            default:
                return true;
        }
    }

    // ---- RefreshLayout ----

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Setting a load more listener turns load more on, unless setEnableLoadMore was called. */
    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0, true, null);
    }

    /** noMoreData null leaves the no-more-data state as it is. */
    @Override
    public SmartRefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing) {
                    setState(RefreshState.RefreshFinish);
                    int wait = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(SmartRefreshLayout.this, success);
                    animateSpinner(0, wait, new Runnable() {
                        @Override
                        public void run() {
                            setState(RefreshState.None);
                        }
                    });
                }
                if (noMoreData != null) {
                    setNoMoreData(noMoreData);
                }
            }
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Loading) {
                    setState(RefreshState.LoadFinish);
                    int wait = mRefreshFooter == null ? 0 : mRefreshFooter.onFinish(SmartRefreshLayout.this, success);
                    animateSpinner(0, wait, new Runnable() {
                        @Override
                        public void run() {
                            setState(RefreshState.None);
                        }
                    });
                }
                setNoMoreData(noMoreData);
            }
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public SmartRefreshLayout closeHeaderOrFooter() {
        if (mState == RefreshState.Refreshing || mState == RefreshState.Loading
                || mState == RefreshState.PullDownToRefresh || mState == RefreshState.PullUpToLoad
                || mState == RefreshState.ReleaseToRefresh || mState == RefreshState.ReleaseToLoad) {
            close();
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0, ANIMATION_DURATION, 1f, false);
    }

    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        // as the library: without a delay the pull starts at once, so a second call returns false instead of being
        // accepted and then dropped
        Runnable pull = new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.None) {
                    return;
                }
                setState(RefreshState.PullDownToRefresh);
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                ValueAnimator animator = ValueAnimator.ofInt(mSpinner, (int) (mHeaderHeight * dragRate));
                animator.setDuration(Math.max(duration, 0));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        moveSpinner((Integer) animation.getAnimatedValue(), true);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mAnimator == animation) {
                            mAnimator = null;
                        }
                        if (mState == RefreshState.PullDownToRefresh) {
                            setState(RefreshState.ReleaseToRefresh);
                            startRefresh(!animationOnly);
                        }
                    }
                });
                mAnimator = animator;
                animator.start();
            }
        };
        if (delayed > 0) {
            postDelayed(pull, delayed);
        } else {
            pull.run();
        }
        return true;
    }
}
