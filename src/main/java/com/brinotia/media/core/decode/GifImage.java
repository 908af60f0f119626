package com.brinotia.media.core.decode;

import android.graphics.Bitmap;

/**
 * One composed GIF frame and how long it is shown.
 */
public class GifImage {
    public Bitmap bitmap;
    public int delayMs;

    public GifImage(Bitmap bitmap, int delayMs) {
        this.bitmap = bitmap;
        this.delayMs = delayMs;
    }
}
