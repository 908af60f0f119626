/*
 * A title bar built from common_face_toolbar, with a left area, a title, and right-side images and
 * text; it starts with a black back icon on the left. Every accessor and setter finds its child by
 * id on each call instead of caching it, so each works once the constructor has inflated the
 * layout. Most setters return this so calls can be chained, but the image setters return nothing.
 */
package com.brinotia.deercommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.brinotia.deercommon.R;
import com.kevin.core.imageloader.FaceImageView;

public class FaceToolbar extends FrameLayout {

    public FaceToolbar(Context context) {
        super(context);
        initView(context);
    }

    public FaceToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FaceToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so a subclass override runs before that subclass's own fields
     * are set. The layout is attached directly under this FrameLayout.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_face_toolbar, this);
        setLeftImage(R.mipmap.topbar_back_black);
    }

    /**
     * The listener goes on the layout_left container rather than on the left image view.
     */
    public FaceToolbar setLeftClickListener(View.OnClickListener l) {
        findViewById(R.id.layout_left).setOnClickListener(l);
        return this;
    }

    public FaceToolbar setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        return this;
    }

    public FaceToolbar setLeftText(CharSequence title) {
        ((TextView) findViewById(R.id.tv_left)).setText(title);
        return this;
    }

    /**
     * res must be a colour resource id, because it is resolved through ContextCompat.getColor. A
     * raw colour int would be looked up as if it were a resource id.
     */
    public FaceToolbar setLeftTextColor(int res){
        ((TextView) findViewById(R.id.tv_left)).setTextColor(ContextCompat.getColor(getContext(),res));
        return this;
    }

    public  FaceToolbar setLeftTextResId(@StringRes int res){
        ((TextView) findViewById(R.id.tv_left)).setText(res);
        return this;
    }

    public FaceToolbar setRightImage1ClickListener(View.OnClickListener l) {
        findViewById(R.id.right_image_1).setOnClickListener(l);
        return this;
    }


    /**
     * Makes the right text visible before setting it. Nothing here hides it again, so an empty
     * string leaves an empty but visible view.
     */
    public FaceToolbar setRightText(CharSequence text) {
        findViewById(R.id.right_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_text)).setText(text);
        return this;
    }

    public FaceToolbar setRightTextClickListener(View.OnClickListener l) {
        findViewById(R.id.right_text).setOnClickListener(l);
        return this;
    }

    public FaceImageView getLeftImage() {
        return findViewById(R.id.left_image);
    }

    public TextView getLeftSecondTitle() {
        return findViewById(R.id.tv_secondlefttitle);
    }

    public FaceImageView getLeftTipImage() {
        return findViewById(R.id.left_tipimage);
    }

    public TextView getLeftTitle() {
        return findViewById(R.id.tv_left);
    }

    public FaceImageView getLeftTitleImage() {
        return findViewById(R.id.tv_left_img);
    }

    public ImageView getRightDotImage() {
        return findViewById(R.id.right_image1_red_dot);
    }

    public AppCompatImageView getRightImage1() {
        return findViewById(R.id.right_image_1);
    }

    public AppCompatImageView getRightImage2() {
        return findViewById(R.id.right_image_2);
    }

    public View getRightLayout() {
        return findViewById(R.id.layout_right);
    }

    public TextView getRightText() {
        return findViewById(R.id.right_text);
    }

    public View getRootLayout() {
        return findViewById(R.id.layout_bar);
    }

    public void setLeftImage(int res) {
        getLeftImage().setImageResource(res);
    }

    /**
     * Also makes the layout_right container visible before showing and setting the first right
     * image. setRightImage2 does the same for the second image.
     */
    public void setRightImage1(int res) {
        getRightLayout().setVisibility(View.VISIBLE);
        getRightImage1().setVisibility(View.VISIBLE);
        getRightImage1().setImageResource(res);
    }

    public void setRightImage2(int res) {
        getRightLayout().setVisibility(View.VISIBLE);
        getRightImage2().setVisibility(View.VISIBLE);
        getRightImage2().setImageResource(res);
    }
}
