/*
 * Draws a divider drawable after each item of a linear RecyclerView. The drawable comes from the
 * theme's listDivider attribute unless setDrawable replaces it. getItemOffsets reserves the
 * drawable's intrinsic height below each item in vertical lists, or its intrinsic width to the
 * right in horizontal ones, and onDraw paints the divider into that gap. Start and end padding
 * shorten the divider along its length. With no drawable, no space is reserved and nothing is
 * drawn.
 */
package vchat.common.recycler.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler View 通用分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only one attribute is requested, so the constructor reads it at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * A scratch rectangle reused for every child on every draw instead of being allocated per
     * child.
     */
    private final Rect mBounds = new Rect();

    private Drawable divider;

    /**
     * startPadding and endPadding inset the divider's length: left and right in vertical lists,
     * top and bottom in horizontal ones.
     */
    private int startPadding = 0;

    private int endPadding = 0;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is recycled once the drawable is read and must not be used after that.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        if (divider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this "
                    + "DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();
        setOrientation(orientation);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        // With clipToPadding, the divider starts inside the parent's padding and the canvas is
        // clipped to it. For example, height 100, vertical padding 8 each side and start and end
        // padding 4 give top 12 and bottom 88.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop() + startPadding;
            bottom = parent.getHeight() - parent.getPaddingBottom() - endPadding;
            c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = startPadding;
            bottom = parent.getHeight() - endPadding;
        }
        // Subtracting one means the last attached child gets no divider drawn, although
        // getItemOffsets still reserves its gap.
        final int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            final int left;
            final int right;
            // Adding the translation makes the divider follow an animated child. It fills the
            // rightmost intrinsic-width strip of the decorated bounds.
            right = mBounds.right + Math.round(child.getTranslationX());
            left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left, right;
        c.save();
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + startPadding;
            right = parent.getWidth() - parent.getPaddingRight() - endPadding;
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = startPadding;
            right = parent.getWidth() - endPadding;
        }
        final int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // For example, a decorated bottom of 200 with no translation and a 2px drawable gives
            // a divider from 198 to 200.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    public void setPadding(int startPadding, int endPadding) {
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A null drawable gives zero offsets, so items sit flush with no reserved gap.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing needs both a layout manager and a drawable.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setDrawable(@NonNull Drawable drawable) {
        // Enforces the @NonNull contract at runtime, so a null divider can come only from the
        // theme lookup.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    public void setOrientation(int orientation) {
        // The constructor calls this check, so an invalid orientation fails at construction.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }
}
