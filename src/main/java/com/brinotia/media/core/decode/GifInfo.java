/*
 * Carries one decoded GIF frame: its pixel bytes, timestamp and size, which are read back through
 * getters after a decode call.
 */
package com.brinotia.media.core.decode;

public class GifInfo {
    private byte[] mOutBuffer;
    private long mTimeStamp;
    private int mWidth = 0;
    private int mHeight = 0;

    public byte[] getFrame() {
        return this.mOutBuffer;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public long getPTS() {
        return this.mTimeStamp;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public GifInfo() {
    }

    public GifInfo(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        // RGBA output buffer, 4 bytes per pixel
        if (this.mWidth != 0 && this.mHeight != 0) {
            // At 4 bytes per pixel, a 320x240 frame takes 307,200 bytes; a zero width or height
            // leaves the buffer null.
            this.mOutBuffer = new byte[(this.mWidth * this.mHeight * 4)];
        }
    }
}
