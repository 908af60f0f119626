package com.kevin.core.imageloader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-screen picture: a FaceImageView that reports taps and can show a small picture while the
 * large one loads.
 */
public class FacePhotoView extends FaceImageView {

    public interface OnPhotoTapListener {
        void onPhotoTap(FacePhotoView view);
    }

    public FacePhotoView(Context context) {
        super(context);
    }

    public FacePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onPhotoTap(FacePhotoView.this));
    }
}
