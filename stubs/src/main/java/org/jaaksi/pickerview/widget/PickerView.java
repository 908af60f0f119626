// Stand-in for jaaksi pickerview (org.jaaksi.pickerview) PickerView: one wheel column. It shows visibleItemCount rows
// of itemSize dp, the selected one in the middle (center text size and colour, between the center decoration), and is
// scrolled by dragging; on release it settles on the nearest row and tells the OnSelectedListener.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PickerView<T> extends View {
    /** Drawn around the selected row. */
    public interface CenterDecoration {
        void drawIndicator(PickerView pickerView, Canvas canvas, int left, int top, int right, int bottom);
    }

    public interface OnSelectedListener<T> {
        void onSelected(PickerView<T> pickerView, int selectedPosition);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<T> mItems = new ArrayList<>();
    private int mVisibleItemCount = 5;
    private int mItemSize;
    private float mTextSize;
    private float mCenterTextSize;
    private int mCenterColor = Color.BLACK;
    private int mOutColor = Color.GRAY;
    private CenterDecoration mCenterDecoration;
    private OnSelectedListener<T> mOnSelectedListener;
    private int mSelectedPosition;
    private float mScrollOffset;
    private float mLastY;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemSize = dp(50);
        mTextSize = sp(14);
        mCenterTextSize = sp(16);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = Math.max(1, count);
        requestLayout();
    }

    /** Row height in dp. */
    public void setItemSize(int itemSize) {
        mItemSize = dp(itemSize);
        requestLayout();
    }

    /** Text sizes in sp of the other rows and of the selected row. */
    public void setTextSize(int textSize, int centerTextSize) {
        mTextSize = sp(textSize);
        mCenterTextSize = sp(centerTextSize);
        invalidate();
    }

    /** Text colours of the selected row and of the other rows. */
    public void setColor(int centerColor, int outColor) {
        mCenterColor = centerColor;
        mOutColor = outColor;
        invalidate();
    }

    public void setCenterDecoration(CenterDecoration centerDecoration) {
        mCenterDecoration = centerDecoration;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener<T> listener) {
        mOnSelectedListener = listener;
    }

    /** The rows; each shows its text (String.valueOf). The selection stays in range. */
    public void setItems(List<? extends T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, mItems.size() - 1));
        mScrollOffset = 0;
        invalidate();
    }


    public void setSelectedPosition(int position) {
        if (mItems.isEmpty()) {
            return;
        }
        mSelectedPosition = Math.max(0, Math.min(position, mItems.size() - 1));
        mScrollOffset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public T getSelectedItem() {
        return mItems.isEmpty() ? null : mItems.get(mSelectedPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(mItemSize * mVisibleItemCount + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int half = mVisibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = mSelectedPosition + i;
            if (position < 0 || position >= mItems.size()) {
                continue;
            }
            float rowCenter = centerY + i * mItemSize + mScrollOffset;
            boolean center = Math.abs(rowCenter - centerY) < mItemSize / 2f;
            mPaint.setColor(center ? mCenterColor : mOutColor);
            mPaint.setTextSize(center ? mCenterTextSize : mTextSize);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            float baseline = rowCenter - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(String.valueOf(mItems.get(position)), getWidth() / 2f, baseline, mPaint);
        }
        if (mCenterDecoration != null) {
            int top = (int) (centerY - mItemSize / 2f);
            mCenterDecoration.drawIndicator(this, canvas, getPaddingLeft(), top, getWidth() - getPaddingRight(), top + mItemSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // There is no cyclic mode here: at the first or last row these loops stop and the
                // offset keeps growing with the drag, whereas the library's PickerView can be set
                // to wrap around.
                while (mScrollOffset > mItemSize / 2f && mSelectedPosition > 0) {
                    mSelectedPosition--;
                    mScrollOffset -= mItemSize;
                }
                while (mScrollOffset < -mItemSize / 2f && mSelectedPosition < mItems.size() - 1) {
                    mSelectedPosition++;
                    mScrollOffset += mItemSize;
                }
                invalidate();
                return true;
            // On release this stub jumps straight to the selected row and reports it at once; the
            // library's PickerView flings and animates the settle with a scroller before it tells
            // the listener.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrollOffset = 0;
                invalidate();
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(this, mSelectedPosition);
                }
                return true;
            default:
                return true;
        }
    }
}
