package com.android.innoshortvideo.core.InnoAVInterface;

import android.graphics.Bitmap;

/**
 * Frames and facts of one video file: duration in ms, size in pixels.
 */
public interface IMediaBaseProcessSession {

    long getDuration();

    Bitmap getFrameAtTime(long time, int width, int height, int filter);

    Bitmap getFrameAtTime2(long time, int width, int height);

    int getVideoHeight();

    int getVideoWidth();

    void release();

    boolean setDataSource(String path);
}
