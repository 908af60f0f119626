package com.kevin.core.imageloader;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Gets the loaded bitmap (a copy the receiver may keep), or null when loading failed. Called on a
 * background thread, never on the thread that asked.
 */
public interface FaceImageCallback {

    void onResult(@Nullable Bitmap bitmap);
}
