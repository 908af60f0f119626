/*
 * Wraps one reader for metadata and one frame grabber, both tied to the path last passed to
 * setDataSource. setDataSource must succeed before use: until it creates a grabber, frame calls
 * return null, and getMediaInfo returns null while no path is set. Metadata is read lazily and
 * cached until the path changes.
 */
package com.brinotia.media.core;

import android.graphics.Bitmap;

import com.brinotia.media.core.base.MediaInfo;
import com.brinotia.media.core.demuxer.FFmpegRead;
import com.brinotia.media.core.graber.MediaGraber;

public class MediaCoreBaseProcess implements IMediaCoreBaseProcess {

    /**
     * Compared case-insensitively in setDataSource, so a path that differs only in letter case
     * counts as unchanged.
     */
    private String mFilePath;
    private MediaInfo mMediaInfo = null;
    private FFmpegRead mMediaReader = null;
    private MediaGraber mMediaGraber = null;

    public MediaCoreBaseProcess() {
        mMediaReader = new FFmpegRead();
    }

    @Override
    public Bitmap getFrameAtTime(long ms, int height, int width, int option) {

        Bitmap bmp = null;
        if (mMediaGraber != null) {
            bmp = mMediaGraber.getFrameAtTime(ms, height, width, option);
        }
        return bmp;
    }

    @Override
    public Bitmap getFrameAtTime2(long ms, int maxWidth, int maxHeight) {

        Bitmap bmp = null;
        if (mMediaGraber != null) {
            bmp = mMediaGraber.getFrameAtTime2(ms, maxWidth, maxHeight);
        }
        return bmp;
    }

    @Override
    public MediaInfo getMediaInfo() {
        if (mMediaInfo == null) {
            if (mFilePath != null) {
                // The reader is stopped right after the read, so it is not left open between
                // calls. The result is cached until setDataSource clears it.
                mMediaInfo = mMediaReader.startRead(mFilePath, 1, 44100);
                mMediaReader.stopRead();
            }
        }
        return mMediaInfo;
    }

    @Override
    public void release() {
        if (mMediaGraber != null) {
            mMediaGraber.release();
        }
    }

    @Override
    public boolean setDataSource(final String filePath) {
        // A null path, or one equal to the current path, returns false without touching the
        // existing grabber or cached info.
        if (filePath != null && !filePath.equalsIgnoreCase(mFilePath)) {
            mFilePath = filePath;
            mMediaInfo = null;
            if (mMediaGraber != null) {
                mMediaGraber.release();
            }
            // Each new path gets a fresh grabber after the old one is released.
            mMediaGraber = new MediaGraber();
            return mMediaGraber.setDataSource(filePath);
        }

        return false;
    }
}
