/*
 * Holds one encoded frame's h264 bytes, its size, key-frame flag, pts and dts behind read-only
 * getters.
 */
package com.brinotia.media.core.encode;

public class EncodeResult {
    private byte[] h264;
    private int size;
    private boolean mIsKeyFrame;
    private long pts;
    private long dts;

    public long getDts() {
        return dts;
    }

    public byte[] getH264() {
        return h264;
    }

    public long getPts() {
        return pts;
    }

    public int getSize() {
        return size;
    }

    public boolean isKeyFrame() {
        return mIsKeyFrame;
    }

    /**
     * Returns every field to null, 0 or false.
     */
    public void reset() {
        this.h264 = null;
        this.size = 0;
        this.mIsKeyFrame = false;
        this.pts = 0;
        this.dts = 0;
    }
}
