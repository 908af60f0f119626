/*
 * Draws a looping wheel of text rows and turns vertical drags into a change of selection. Two
 * fields hold the whole scroll state: selectedItem names the row at the centre and scrollOffset
 * shifts every row by a few pixels. onTouchEvent changes them and onDraw reads them to place and
 * paint the rows. The row height is 0 until init runs, so init has to come before the view is
 * measured.
 */
package vchat.common.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: five rows visible, the selected one in the middle between two divider
 * lines. Dragging moves the selection; on release it settles on the nearest row. The wheel loops:
 * after the last item comes the first.
 */
public class LoopView extends View {
    /**
     * Sets the measured height to five rows; onDraw draws one extra row on each side so the rows
     * at the edges stay filled while a drag shifts them.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    /**
     * Row height in pixels, set by init. Before that it is 0, so onMeasure asks for no height and
     * the drag thresholds are 0.
     */
    private float itemHeight;
    /**
     * Index into items of the centre row; floorMod keeps it in [0, size) in both directions.
     */
    private int selectedItem;
    /**
     * Pixel shift of all rows from rest, positive downwards. ACTION_MOVE keeps it within half a
     * row either way, and any other action clears it.
     */
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each move adds only the distance travelled since that
     * event.
     */
    private float lastY;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text sizes, row height and default colours; call it before the items and colours.
     */
    public void init() {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        // The centre row's text is 10% larger than the outer rows' 16sp.
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF313131);
        outerPaint.setTextSize(textSize);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(0xFFAFAFAF);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // A new row height changes the height onMeasure asks for.
        requestLayout();
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // A new list always starts at its first item with no leftover drag shift.
        selectedItem = 0;
        scrollOffset = 0;
        invalidate();
    }

    public void setCenterTextColor(@ColorInt int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setOuterTextColor(@ColorInt int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(@ColorInt int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows and lets the parent's spec cap or override it; with 44dp rows at a
        // density of 2 that is 5 × 88 = 440 px.
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
        if (items.isEmpty()) {
            return;
        }
        // 5 / 2 + 1 = 3, so seven rows are drawn, from three above the centre to three below.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // floorMod wraps past both ends: with 4 items and the first selected, the row above
            // gets index 3.
            int position = Math.floorMod(selectedItem + i, items.size());
            float rowCenter = centerY + i * itemHeight + scrollOffset;
            // A row takes the centre style while its middle is within half a row of the view's
            // middle, so the style moves to the next row as a drag carries it past that point.
            Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2f ? centerPaint : outerPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Subtracting half of ascent plus descent puts the glyphs' middle on rowCenter rather
            // than their baseline.
            canvas.drawText(items.get(position), getWidth() / 2f, rowCenter - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // With no items, touches are left to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Past half a row, the selection steps and the offset is pulled back by a row
                // height. With 88 px rows an offset of 50 selects the previous item and leaves
                // -38. The loops cover a fast move that spans several rows.
                while (scrollOffset > itemHeight / 2f) {
                    selectedItem = Math.floorMod(selectedItem - 1, items.size());
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2f) {
                    selectedItem = Math.floorMod(selectedItem + 1, items.size());
                    scrollOffset += itemHeight;
                }
                invalidate();
                return true;
            default:
                // Up, cancel and every other action snap to the selected row at once, without
                // animation.
                scrollOffset = 0;
                invalidate();
                return true;
        }
    }
}
