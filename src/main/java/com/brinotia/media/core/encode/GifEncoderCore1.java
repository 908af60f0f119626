/*
 * Wraps a native GIF encoder that is addressed by a handle, where 0 means "not started".
 * startEncoding creates the handle and initialises it, then opens the path. encode forwards RGBA
 * bytes with a timestamp, and stopEncoding releases the handle.
 */
package com.brinotia.media.core.encode;

public class GifEncoderCore1 {
    private long mHandle;
    private native long create();
    private native int init(long handle, int width, int height, int frameRate);
    private native int startEncoding(long handle, String path);
    private native void stopEncoding(long handle);
    private native int encode(long handle, byte[] rgba, long ptsMs);

    public int encode(byte[] rgba, long ptsMs) {
        // Returns -1 before start and after stop.
        if( mHandle == 0 ) {
            return -1;
        }
        return encode(mHandle, rgba, ptsMs);
    }

    public int startEncoding(String path, int width, int height, int framerate) {
        // Refuses a second start while a handle exists.
        if ( mHandle != 0 ) {
            return -1;
        }
        mHandle = create();
        int ret = init(mHandle, width, height, framerate);
        if ( ret != 0 ) {
            return ret;
        }
        return startEncoding(mHandle, path);
    }

    public void stopEncoding() {
        if ( mHandle == 0 ) {
            return;
        }
        stopEncoding(mHandle);
        // Resetting to 0 lets startEncoding be called again.
        mHandle = 0;
    }
}
