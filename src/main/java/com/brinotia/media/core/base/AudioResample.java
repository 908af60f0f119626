/*
 * Wraps a native audio resampler through a handle that create() returns in the constructor.
 * convert and start reach native code only while that handle is positive. release frees the handle
 * once and sets it to 0.
 */
package com.brinotia.media.core.base;

public class AudioResample {
    private long mHandle;

    public byte[] convert(byte[] data, int samples) {
        long handle = this.mHandle;
        if (handle > 0) {
            // Without a positive handle, the caller gets null instead of converted bytes.
            return convert(handle, data, samples);
        }
        return null;
    }

    public void release() {
        long handle = this.mHandle;
        if (handle > 0) {
            release(handle);
            this.mHandle = 0;
        }
    }

    public int start(int srcSampleRate, int dstSampleRate, int srcChannels, int dstChannels) {
        long handle = this.mHandle;
        if (handle > 0) {
            return start(handle, srcSampleRate, dstSampleRate, srcChannels, dstChannels);
        }
        return -1;
    }

    public AudioResample() {
        this.mHandle = create();
    }

    private native byte[] convert(long handle, byte[] data, int samples);

    private native long create();

    private native void release(long handle);

    private native int start(long handle, int srcSampleRate, int dstSampleRate, int srcChannels, int dstChannels);
}
