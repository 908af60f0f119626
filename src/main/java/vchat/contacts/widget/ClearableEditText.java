/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties itself when that icon is tapped. Focus and text changes both recompute the
 * icon through setClearIconVisible, which also reports the new state to an optional content
 * listener. onTouchEvent hit-tests taps against the icon's width and the right padding. Three
 * optional listeners report text changes, icon visibility and clears.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import vchat.contacts.R;

public class ClearableEditText extends AppCompatEditText {
    /**
     * Kept for initClearIcon, which every constructor calls after super.
     */
    private Context context;
    private Drawable clearIcon;
    private OnClearableClickListener clickListener;
    private OnTextChangeListener textChangeListener;
    private OnContentListener contentListener;

    public ClearableEditText(Context context) {
        super(context);
        this.context = context;
        initClearIcon();
    }

    public ClearableEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initClearIcon();
    }

    public ClearableEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initClearIcon();
    }

    /**
     * 获取清除按钮资源
     */
    private void initClearIcon() {
        clearIcon = ContextCompat.getDrawable(context,
                R.mipmap.ic_search_close);
    }

    /**
     * 设置清除按钮是否显示
     *
     * @param isVisible 是否显示
     */
    private void setClearIconVisible(boolean isVisible) {
        // Replaces only the right drawable and keeps the left, top and bottom ones the view
        // already has.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], isVisible ? clearIcon : null,
                getCompoundDrawables()[3]);
        // Notified on every focus or text change, even when the visibility did not change.
        if (contentListener != null) {
            contentListener.onContentChange(isVisible);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // 文字输入过程中，输入框获得焦点
        if (focused && length() > 0) {
            setClearIconVisible(true);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // The icon needs both focus and non-empty text, so an unfocused field never shows it.
        if (hasFocus() && text.length() > 0) {
            setClearIconVisible(true);
        } else {
            setClearIconVisible(false);
        }
        if (textChangeListener != null) {
            textChangeListener.onTextChange(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Index 2 is the right drawable, the slot that setClearIconVisible fills.
            Drawable drawable = getCompoundDrawables()[2];

            // 如果右边没有图片，不再处理
            if (drawable == null) {
                return super.onTouchEvent(event);
            }

            // 点击位置x坐标落在清除图标范围内时清空文字
            if (event.getX() >= getWidth() - getPaddingRight() - drawable.getBounds().width()
                    && event.getX() <= getWidth() - getPaddingRight()) {
                // Example: width 400, right padding 20 and a 40-pixel icon clear on a release with
                // x from 340 to 380. Emptying the text runs onTextChanged first, which hides the
                // icon and notifies the text listener before onClear is called.
                setText("");
                if (clickListener != null) {
                    clickListener.onClear();
                }
            }
        }
        // The event always reaches the base class, so normal touch handling such as cursor
        // placement still happens after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 设置清除按钮的点击事件监听
     */
    public void setOnClearableClickListener(OnClearableClickListener l) {
        this.clickListener = l;
    }

    public void setOnContentListener(OnContentListener listener) {
        this.contentListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public interface OnTextChangeListener {
        void onTextChange(CharSequence text);
    }

    public interface OnContentListener {
        void onContentChange(boolean hasContent);
    }

    public interface OnClearableClickListener {
        void onClear();
    }

}
