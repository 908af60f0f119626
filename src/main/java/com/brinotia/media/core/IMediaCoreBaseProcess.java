package com.brinotia.media.core;

import android.graphics.Bitmap;

import com.brinotia.media.core.base.MediaInfo;

/**
 * Frame grabbing and media info of one media file.
 */
public interface IMediaCoreBaseProcess {

    Bitmap getFrameAtTime(long ms, int height, int width, int option);

    Bitmap getFrameAtTime2(long ms, int maxWidth, int maxHeight);

    MediaInfo getMediaInfo();

    void release();

    boolean setDataSource(String filePath);
}
