/*
 * A verification-code input that shows typed characters in a row of separate boxes. A hidden
 * EditText holds the text, and its TextWatcher copies each character into a box and moves the
 * focus background to the first empty box. The completion listener fires when the length reaches
 * textCount. The layout swallows every touch and turns a lift into showing the soft keyboard.
 * Attributes are read in the constructor, but the boxes are built in onFinishInflate, which runs
 * when the view is inflated from a layout.
 */
package vchat.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;

import vchat.common.R;

/**
* @ClassName IdentifyingCodeView
* @Description 验证码输入框
*/
 
public class IdentifyingCodeView extends RelativeLayout {

    private LinearLayout container;
    private EditText editText;
    /**
     * One box per expected character, created in initItemViews.
     */
    private TextView[] textViews;

    private Drawable normalBackground, focusBackground;
    private Drawable dividerDrawable;
    private int textCount;
    private int itemWidth;
    private int textColor;
    private float textSize;

    private InputCompleteListener inputCompleteListener;
    private TouchListener touchListener;

    public IdentifyingCodeView(Context context) {
        this(context, null);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_layout_identifying_code, this);
        container = (LinearLayout) view.findViewById(R.id.container_et);

        editText = (EditText) view.findViewById(R.id.et);
        // Consumes ACTION_DOWN before the EditText's own touch handling sees it.
        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonIdentifyingCodeView, defStyleAttr, 0);
        // Defaults when the attributes are absent: 1 box, 42 px box size, text size 16 (later
        // applied in sp by setTextSize), and opaque white text.
        textCount = array.getInteger(R.styleable.CommonIdentifyingCodeView_common_icv_et_number, 1);
        itemWidth = array.getDimensionPixelSize(R.styleable.CommonIdentifyingCodeView_common_icv_et_width, 42);
        dividerDrawable = array.getDrawable(R.styleable.CommonIdentifyingCodeView_common_icv_et_divider_drawable);
        textSize = array.getInteger(R.styleable.CommonIdentifyingCodeView_common_icv_et_text_size, 16);
        textColor = array.getColor(R.styleable.CommonIdentifyingCodeView_common_icv_et_text_color, 0xFFFFFFFF);
        focusBackground = array.getDrawable(R.styleable.CommonIdentifyingCodeView_common_icv_et_bg_focus);
        normalBackground = array.getDrawable(R.styleable.CommonIdentifyingCodeView_common_icv_et_bg_normal);

        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the constructor has read the attributes that these box settings come from.
        initItemViews(getContext(), textCount, itemWidth, dividerDrawable, textSize, textColor);
        addItemViews(textViews);
        addTextWatcher();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch here means child views never receive them, and onTouchEvent handles
        // every gesture.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setKeyboardVisible(true);
            if (touchListener != null) {
                touchListener.onTouchUp();
            }
        }
        // Returning true for every action, including DOWN, keeps the gesture routed here so that
        // the UP arrives.
        return true;
    }

    public String getTextContent() {
        StringBuffer sb = new StringBuffer();
        // Concatenates the trimmed box texts; boxes past the typed length are empty, so the result
        // is the typed text.
        for (TextView view : textViews) {
            sb.append(view.getText().toString().trim());
        }
        return sb.toString();
    }

    public int getTextCount() {
        return textCount;
    }

    private void initItemViews(Context context, int length, int width, Drawable drawable, float textSize, int textColor) {
        editText.setCursorVisible(false);
        // Caps the hidden text at one character per box; pasting 8 characters into a 6-box view
        // keeps the first 6.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
        editText.setFilters(new InputFilter[]{lengthFilter});

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            container.setDividerDrawable(drawable);
        }

        textViews = new TextView[length];
        for (int i = 0; i < textViews.length; i++) {
            // EditText instances act only as display boxes; they are made non-focusable below so
            // they never take input.
            TextView textView = new EditText(context);
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);
            textView.setWidth(width);
            textView.setHeight(width);
            // 如果有焦点（第一个） 用不同背景的shap
            if (i == 0) {
                textView.setBackground(focusBackground);
            } else {
                textView.setBackground(normalBackground);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 0, 0, 0);
            textView.setFocusable(false);
            textViews[i] = textView;
        }
    }

    private void addItemViews(TextView[] textViews) {
        for (int i = 0; i < textViews.length; i++) {
            container.addView(textViews[i]);
            if (i != textViews.length - 1) {
                // Zero-width spacers with weight 1 go between boxes, never after the last, so 4
                // boxes get 3 spacers sharing the leftover width equally.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                View view = new View(getContext());
                view.setLayoutParams(layoutParams);
                container.addView(view);
            }
        }
    }

    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputContent = s.toString();

                updateTextViews(inputContent);

                // Fires each time the text reaches full length, including reaching it again after
                // a deletion.
                if (inputCompleteListener != null && inputContent.length() == textCount) {
                    inputCompleteListener.onInputComplete();
                }
            }
        });
    }

    private void updateTextViews(String inputContent) {
        int length = inputContent.length();

        if (length == 0) {
            textViews[0].setText("");
        }

        for (int i = 0; i < textViews.length; i++) {
            TextView textView = textViews[i];

            if (i < length) {
                textView.setText(inputContent.charAt(i) + "");
            } else {
                textView.setText("");
            }

            // The box at index length gets the focus background: with 6 boxes and "123", boxes 0
            // to 2 show digits and box 3 is highlighted; when full, no box is.
            if (i == length) {
                textView.setBackground(focusBackground);
            } else {
                textView.setBackground(normalBackground);
            }
        }
    }

    public void clearText() {
        // Goes through the EditText so that the watcher resets all boxes.
        editText.setText("");
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public void setText(String s) {
        editText.setText(s);
    }

    public void setKeyboardVisible(boolean visible){
        if (visible){
            KeyboardUtils.showSoftInput(editText);
        }else {
            KeyboardUtils.hideSoftInput(editText);
        }
    }

    public void setTouchListen(TouchListener listener){
        this.touchListener = listener;
    }

    public interface InputCompleteListener {
        void onInputComplete();
    }

    public interface TouchListener{
        void onTouchUp();
    }

}
