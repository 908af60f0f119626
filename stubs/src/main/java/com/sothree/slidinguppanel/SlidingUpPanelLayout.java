// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel) SlidingUpPanelLayout: the first child is the main
// content, the second the panel. COLLAPSED shows umanoPanelHeight of the panel at the bottom (or top with
// umanoGravity="top"), EXPANDED the whole panel, HIDDEN none of it. setPanelState slides the panel there, and the panel
// can be dragged; listeners hear the slide offset and each state change. The umano* attributes are looked up by name
// (res/values/attrs_slidinguppanel.xml declares them).
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No shadow above the panel and no fade colour over the main content are drawn here, unlike the
 * library, which draws both.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int ANIMATION_DURATION = 250;

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /** offset 0 is collapsed, 1 expanded; below 0 while hiding. */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    private int mPanelHeight;
    private boolean mIsSlidingUp = true;
    private PanelState mSlideState = PanelState.COLLAPSED;
    private float mSlideOffset;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownY;
    private float mDownOffset;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        int heightAttr = context.getResources().getIdentifier("umanoPanelHeight", "attr", context.getPackageName());
        int gravityAttr = context.getResources().getIdentifier("umanoGravity", "attr", context.getPackageName());
        // Only umanoPanelHeight and umanoGravity are read here; the library also reads other
        // umano* attributes such as umanoAnchorPoint, umanoOverlay, umanoShadowHeight and
        // umanoFadeColor.
        if (attrs != null && heightAttr != 0 && gravityAttr != 0) {
            int[] wanted = heightAttr < gravityAttr ? new int[]{heightAttr, gravityAttr} : new int[]{gravityAttr, heightAttr};
            TypedArray a = context.obtainStyledAttributes(attrs, wanted);
            int heightIndex = wanted[0] == heightAttr ? 0 : 1;
            mPanelHeight = a.getDimensionPixelSize(heightIndex, mPanelHeight);
            mIsSlidingUp = a.getInt(1 - heightIndex, Gravity.BOTTOM) != Gravity.TOP;
            a.recycle();
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    public PanelState getPanelState() {
        return mSlideState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (state == mSlideState) {
            return;
        }
        float target = offsetOf(state);
        if (getChildCount() < 2 || !isLaidOut()) {
            mSlideOffset = target;
            setPanelStateInternal(state);
            requestLayout();
            return;
        }
        if (mSlideState == PanelState.HIDDEN) {
            getChildAt(1).setVisibility(VISIBLE);
        }
        slideTo(target, state);
    }

    private static float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                // ANCHORED is always half the slide range here, while the library places it at its
                // configurable anchor point.
                return 0.5f;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    private void slideTo(float target, PanelState finalState) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setPanelStateInternal(PanelState.DRAGGING);
        ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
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
                if (!cancelled) {
                    applyOffset(target);
                    setPanelStateInternal(finalState);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void setPanelStateInternal(PanelState state) {
        if (mSlideState == state) {
            return;
        }
        PanelState old = mSlideState;
        mSlideState = state;
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        if (panel != null && state == PanelState.HIDDEN) {
            panel.setVisibility(INVISIBLE);
        }
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelStateChanged(panel, old, state);
        }
    }

    private void applyOffset(float offset) {
        mSlideOffset = offset;
        if (getChildCount() < 2) {
            return;
        }
        View panel = getChildAt(1);
        panel.offsetTopAndBottom(panelTop(offset) - panel.getTop());
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelSlide(panel, offset);
        }
        invalidate();
    }

    private int slideRange() {
        return getChildCount() < 2 ? 0 : Math.max(getChildAt(1).getMeasuredHeight() - mPanelHeight, 0);
    }

    /** The panel's top for a slide offset: -1 hidden, 0 collapsed, 1 expanded. */
    private int panelTop(float offset) {
        View panel = getChildAt(1);
        int height = getMeasuredHeight() - getPaddingBottom();
        int top = getPaddingTop();
        int shown = offset >= 0 ? mPanelHeight + (int) (slideRange() * offset) : (int) (mPanelHeight * (1 + offset));
        return mIsSlidingUp ? height - shown : top - panel.getMeasuredHeight() + shown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any number of children is measured here, whereas the library throws an
        // IllegalStateException unless it has exactly two.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeight = i == 0 ? innerHeight - mPanelHeight : innerHeight;
            int widthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width > 0 ? lp.width : innerWidth, MeasureSpec.EXACTLY);
            int heightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            } else if (lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY);
            }
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop;
            if (i == 1) {
                childTop = panelTop(mSlideOffset);
            } else {
                childTop = mIsSlidingUp ? top : top + mPanelHeight;
            }
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    // ---- dragging the panel ----

    private boolean isOnPanel(MotionEvent ev) {
        if (getChildCount() < 2 || mSlideState == PanelState.HIDDEN) {
            return false;
        }
        View panel = getChildAt(1);
        return ev.getY() >= panel.getTop() && ev.getY() < panel.getBottom()
                && ev.getX() >= panel.getLeft() && ev.getX() < panel.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDownY = ev.getY();
                mDownOffset = mSlideOffset;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isOnPanel(ev) && Math.abs(ev.getY() - mDownY) > mTouchSlop && slideRange() > 0) {
                    mDragging = true;
                    mDownY = ev.getY();
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    setPanelStateInternal(PanelState.DRAGGING);
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - mDownY;
        float offset = mDownOffset + (mIsSlidingUp ? -dy : dy) / Math.max(slideRange(), 1);
        offset = Math.max(0f, Math.min(1f, offset));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                applyOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                applyOffset(offset);
                // The release is settled by position alone here, at half the range; the library
                // also weighs the fling velocity when choosing where the panel ends up.
                if (offset >= 0.5f) {
                    slideTo(1f, PanelState.EXPANDED);
                } else {
                    slideTo(0f, PanelState.COLLAPSED);
                }
                return true;
            default:
                return true;
        }
    }
}
