package com.kevin.core.imageloader;

/**
 * Told when a FaceImageView has shown its image, or failed to.
 */
public interface OnImageLoadedListener {

    void onLoadSuccess(int width, int height);

    void onLoadFailed(Throwable throwable);
}
