/*
 * Decodes a GIF file frame by frame through a native handle. init opens the path and returns the
 * GifInfo filled during that call, or null when no positive handle results. decodeFrame fills a
 * GifInfo for each frame and returns a GIF_DECODER_ status code, and reset2Begin rewinds to the
 * first frame.
 */
package com.brinotia.media.core.decode;

public class GifDecoder {
    public static final int GIF_DECODER_EOF = 1;
    public static final int GIF_DECODER_ERR = -1;
    public static final int GIF_DECODER_SUCC = 0;
    public static final int GIF_DECODER_TRAILER = 2;

    private static final String TAG = "HLGifDecoder";
    private int mGifHeight = 0;
    private int mGifWidth = 0;
    private long mHandle;

    private native int _decodeVideo(long handle, GifInfo gifInfo);

    private native long _init(String gifPath, GifInfo gifInfo);

    private native void _release(long handle);

    private native int _resettoBegin(long handle);

    public int decodeFrame(GifInfo gifInfo) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return _decodeVideo(this.mHandle, gifInfo);
    }

    public GifInfo init(String path) {
        GifInfo gifInfo = new GifInfo();
        this.mHandle = _init(path, gifInfo);
        if (this.mHandle <= 0) {
            return null;
        }
        return gifInfo;
    }

    public void release() {
        _release(this.mHandle);
        // Once the handle is 0, decodeFrame and reset2Begin both return -1 without calling native
        // code.
        this.mHandle = 0;
    }

    public int reset2Begin() {
        if (this.mHandle <= 0) {
            return -1;
        }
        return _resettoBegin(this.mHandle);
    }
}
