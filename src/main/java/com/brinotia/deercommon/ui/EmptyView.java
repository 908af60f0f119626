/*
 * An empty-state placeholder with an image, a hint text and an optional button, inflated from
 * view_empty. The constructors inflate the layout before applying the hint_img and hint_text
 * attributes, so the setters always find their views. Passing null to setHintText or
 * setImageDrawable hides that part instead of showing it empty.
 */
package com.brinotia.deercommon.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.brinotia.deercommon.R;
import com.kevin.core.utils.DensityUtil;

public class EmptyView extends RelativeLayout {
    LayoutInflater inflater;

    ImageView hintImage;
    TextView hintText;
    TextView hintButton;
    View rootView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        // Attributes are applied only when attrs is given. A missing hint_img or hint_text reads
        // as null, which hides the image or text rather than keeping the layout's default.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
            Drawable drawable = typedArray.getDrawable(R.styleable.EmptyView_hint_img);
            setImageDrawable(drawable);
            setHintText(typedArray.getString(R.styleable.EmptyView_hint_text));
            typedArray.recycle();
        }
    }

    private void initView() {
        inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true returns this view itself. So rootView is the EmptyView,
        // and setMarginTop pads the whole placeholder.
        rootView = inflater.inflate(R.layout.view_empty, this, true);

        hintImage = rootView.findViewById(R.id.hint_img);
        hintText = rootView.findViewById(R.id.hint_text);
        hintButton = rootView.findViewById(R.id.hint_button);

    }

    public TextView getHintButton() {
        return hintButton;
    }

    public TextView getHintText() {
        return hintText;
    }

    public void setHintButtonTextColor(@ColorRes int colorRes) {
        hintButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setHintText(String text){
        if (text!=null){
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(text);
        }else{
            hintText.setVisibility(View.GONE);
            hintText.setText("");
        }
    }

    public void setImageDrawable(Drawable drawable){
        if (drawable != null){
            hintImage.setVisibility(View.VISIBLE);
            hintImage.setImageDrawable(drawable);
        }else{
            hintImage.setVisibility(View.GONE);
            hintImage.setImageResource(0);
        }
    }

    /**
     * Unlike setImageDrawable, this always makes the image visible, even for resource id 0.
     */
    public void setImageResource(int id){
        hintImage.setVisibility(View.VISIBLE);
        hintImage.setImageResource(id);
    }

    /**
     * The button only becomes visible here, and nothing in this class hides it again.
     */
    public void setHintButton(String text, OnClickListener listener) {
        hintButton.setVisibility(View.VISIBLE);
        hintButton.setText(text);
        hintButton.setOnClickListener(listener);
    }

    /**
     * Despite the name, this sets top padding and sets the other three sides to zero. dp is
     * converted to pixels with DensityUtil.dpToPx.
     */
    public void setMarginTop(int dp){
        rootView.setPadding(0, DensityUtil.dpToPx(getContext(),dp),0, 0 );
    }

}
