/*
 * A vertical index bar that draws a column of labels and reports which label the finger is over.
 * Touches map a Y position to a label slot in indexAtY, and dispatchTouchEvent turns that into
 * start, change and end callbacks on the listener. The label list and the listener are both set
 * from outside. onMeasure derives the width from the longest label and the height from the font
 * metrics. It also sets letterOffset, which onDraw subtracts from each slot's bottom to place the
 * baseline. onDraw draws every label and puts a filled circle behind the one at focusIndex.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.contacts.R;

public class IndexBar extends View
{
    /**
     * Both constructors run the same attribute setup, so paints, the no-op listener and an empty
     * label list exist before the first measure or touch.
     */
    public IndexBar(Context context, AttributeSet attributeSet, int styleAttr) {
        super(context, attributeSet, styleAttr);
        initAttributes(context, attributeSet);
    }

    public IndexBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    /**
     * Focus starts at -1, so no label is highlighted until a touch or setFocusIndex picks one. The
     * no-op listener lets the touch code call its three callbacks without null checks.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        this.listener = getDummyListener();
        this.navigators = new ArrayList<>(0);
        this.focusIndex = -1;

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.ContactsIndexBar);
        // getDimension returns pixels, so the fallback size is 8 raw pixels, not 8sp.
        float textSize = typedArray.getDimension(R.styleable.ContactsIndexBar_letterSize, 8.0f);
        int letterColor = typedArray.getColor(R.styleable.ContactsIndexBar_letterColor,
                ContextCompat.getColor(getContext(), android.R.color.white));
        // Multiplies each label's font height in measureHeight, so the default 1.4 gives each row
        // 40% extra space.
        this.letterSpacing = typedArray.getFloat(R.styleable.ContactsIndexBar_letterSpacingExtra, 1.4f);
        int focusColor = typedArray.getColor(
                R.styleable.ContactsIndexBar_focusLetterColor,
                ContextCompat.getColor(getContext(), android.R.color.white));
        typedArray.recycle();

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(letterColor);
        this.textPaint.setTextSize(textSize);

        this.focusPaint = new Paint();
        this.focusPaint.setAntiAlias(true);
        this.focusPaint.setFakeBoldText(true);
        this.focusPaint.setTextSize(textSize);
        this.focusPaint.setColor(focusColor);

        // The circle paint gets no style, so it uses Paint's default fill and draws a solid disc
        // behind the focused label.
        this.circlePaint = new Paint();
        this.circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setColor(ContextCompat.getColor(context,
                R.color.common_color_primary_blue));
        this.textBounds = new Rect();
    }

    /**
     * Takes an EXACTLY size as is. Otherwise it uses the pixel width of the longest label, capped
     * by the AT_MOST size.
     */
    private int measureWidth(int spec) {
        int result;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = getSuggestedMinWidth();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private OnTouchingLetterChangeListener getDummyListener() {
        return new OnTouchingLetterChangeListener() {
            @Override
            public void onLetterStart(String letter) {
            }

            @Override
            public void onLetterChanged(String letter) {
            }

            @Override
            public void onLetterEnd(String letter) {
            }
        };
    }

    /**
     * Picks the label with the most characters, not the widest drawn one, and rounds its measured
     * width. For example, 7.6 px becomes (int)(8.1) = 8. With no labels it measures the empty
     * starting value.
     */
    private int getSuggestedMinWidth() {
        String biggestLetter = "";
        for (String letter : navigators) {
            if (biggestLetter.length() < letter.length()) {
                biggestLetter = letter;
            }
        }
        return (int) (textPaint.measureText(biggestLetter) + 0.5);
    }

    /**
     * Processes touch event over the indexbar
     *
     * @return true if the touch event was handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no labels every event is still consumed, so the index bar never passes touches
        // through.
        if (navigators.isEmpty()) {
            return true;
        }
        float y = event.getY();
        int oldFocusIndex = focusIndex;
        OnTouchingLetterChangeListener listener = this.listener;
        // This local variable shadows the field. The field is only written when the hovered label
        // actually changes.
        int focusIndex = indexAtY(y);
        LogUtil.logObject(("indexbar click letter:" + focusIndex));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN reports the touched label but does not move the highlight; a later MOVE or
                // UP does that.
                listener.onLetterStart(navigators.get(focusIndex));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the finger lifts on the label that is already focused, no change callback
                // fires. The end callback below still fires with that label.
                if (oldFocusIndex != focusIndex) {
                    if (focusIndex < navigators.size() && focusIndex >= 0) {
                        LogUtil.logObject(("indexbar click letter response:" + focusIndex));
                        listener.onLetterChanged(navigators.get(focusIndex));
                        this.focusIndex = focusIndex;
                        invalidate();
                    }
                }
                listener.onLetterEnd(navigators.get(focusIndex));
                break;
            default:
                 // MOVE and other actions fire onLetterChanged once per new slot. Sliding within
                 // one label's slot produces no repeated callbacks.
                 if (oldFocusIndex != focusIndex
                        && focusIndex >= 0
                        && focusIndex < navigators.size()) {
                     LogUtil.logObject(("indexbar click letter response:" + focusIndex));
                     listener.onLetterChanged(navigators.get(focusIndex));
                     this.focusIndex = focusIndex;
                     invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Returns the same list instance that was passed to setNavigators.
     */
    public List<String> getNavigators() {
        return navigators;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int totalHeight = this.getHeight();
        int width = this.getWidth();
        if (totalHeight == 0 || navigators.isEmpty()) return;

        // Integer division gives each label an equal slot. For example, a height of 260 with 26
        // labels gives slots of 10 px, and label i has its baseline at 10*(i+1) - letterOffset.
        int singleHeight = totalHeight / navigators.size();
        for (int i = 0; i < navigators.size(); i++) {
            float xPos = (width / 2) - textPaint.measureText(navigators.get(i)) / 2f;
            int yPos = singleHeight * (i + 1);
            if (i == focusIndex) {
                // Only the first character's bounds are measured, so each label needs at least one
                // character. That height is the circle's radius, and half of it lifts the circle's
                // centre above the baseline.
                textPaint.getTextBounds(navigators.get(i),0,1,textBounds);
                canvas.drawCircle((width / 2), yPos - letterOffset-textBounds.height()/2,textBounds.height(),circlePaint);
                canvas.drawText(navigators.get(i),xPos,yPos-letterOffset, focusPaint);
            }
            else {
                canvas.drawText(navigators.get(i),xPos,yPos-letterOffset, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = this.measureWidth(widthMeasureSpec);
        int measureHeight = this.measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Lets outside code move the highlight, for example to follow a scrolled list, without firing
     * any listener callback.
     */
    public void setFocusIndex(int i) {
        this.focusIndex = i;
        this.invalidate();
    }

    /**
     * Keeps the caller's list reference and requests a new layout, because both the width and the
     * wrap-content height depend on the labels.
     */
    public void setNavigators(@NonNull List<String> navigators) {
        this.navigators = navigators;
        requestLayout();
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * letterOffset is computed only on this non-EXACTLY path. With an exact height it keeps its
     * default of 0, and baselines sit on the slot bottoms.
     */
    private int measureHeight(int heightMeasureSpec) {
        int height = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            height = size;
        } else {
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            float letterHeight = fontMetrics.bottom - fontMetrics.top;
            letterOffset = fontMetrics.bottom * letterSpacing;
            // Row height is font bottom minus top, times letterSpacing. For example, a 10 px font,
            // 1.4 spacing and 26 labels give (int)364 = 364 px before any AT_MOST cap.
            height = (int) (navigators.size() * letterHeight * letterSpacing);
            if (MeasureSpec.AT_MOST == mode) {
                height = Math.min(height, size);
            }
        }
        return height;
    }

    private int indexAtY(float y) {
        LogUtil.logObject(("indexbar click ypos:" + y));
        // Scales the touch position to a slot. For example, y=135 with a height of 260 and 26
        // labels gives (int)13.5 = 13. Positions above the top or below the bottom are clamped to
        // the first or last label, so the caller can always index the list safely.
        int index = (int) (y / getHeight() * navigators.size());
        if (index >= navigators.size()) {
            index = navigators.size() - 1;
        } else {
            if (index < 0) {
                index = 0;
            }
        }
        return index;
    }

    private Paint textPaint;  //用于绘制字母
    private Paint circlePaint; //绘制被被选中字母的背景
    private Paint focusPaint; //绘制被选中的字母
    private float letterSpacing; //字母间距
    private float letterOffset; //字母基线偏移
    /**
     * Defaults to the no-op listener from getDummyListener.
     */
    private OnTouchingLetterChangeListener listener;
    private List<String> navigators;
    private int focusIndex;

    /**
     * Scratch rectangle reused by onDraw for the focused label's text bounds.
     */
    Rect textBounds;

    //滑动字母表，索引growth
    public interface OnTouchingLetterChangeListener {
        //点击开始
        void onLetterStart(String growth);
        //点击改变
        void onLetterChanged(String growth);
        //点击结束
        void onLetterEnd(String growth);
    }
}
