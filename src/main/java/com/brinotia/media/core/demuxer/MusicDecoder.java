/*
 * Decodes audio from a file through a native handle created at construction. addMusic opens the
 * path with four integer options, and decode fills a ReadResult per call. seek, setTimeRange and
 * setMusicVolume adjust decoding. Every method checks the handle first: when it is 0 or negative,
 * addMusic and decode return -1 and getDuration returns 0.
 */
package com.brinotia.media.core.demuxer;

public class MusicDecoder {
    private long mHandle = create();

    public int addMusic(String path, int option1, int option2, int option3, int option4) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return addMusic(this.mHandle, path, option1, option2, option3, option4);
    }

    public int decode(ReadResult readResult) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return decode(this.mHandle, readResult);
    }

    public int getDuration() {
        if (this.mHandle <= 0) {
            return 0;
        }
        return getDuration(this.mHandle);
    }

    public void release() {
        if (this.mHandle <= 0) {
            return;
        }
        release(this.mHandle);
        // Resetting the handle to 0 makes a repeated release do nothing, and every later call
        // falls back to its default result.
        this.mHandle = 0;
    }

    public void seek(int position) {
        if (this.mHandle <= 0) {
            return;
        }
        seek(this.mHandle, position);
    }

    public void setMusicVolume(float volume) {
        if (this.mHandle <= 0) {
            return;
        }
        setMusicVolume(this.mHandle, volume);
    }

    public void setTimeRange(int start, int end) {
        if (this.mHandle <= 0) {
            return;
        }
        setTimeRange(this.mHandle, start, end);
    }

    private native int addMusic(long handle, String path, int option1, int option2, int option3, int option4);

    private native long create();

    private native int decode(long handle, ReadResult readResult);

    private native int getDuration(long handle);

    private native void release(long handle);

    private native void seek(long handle, int position);

    private native void setMusicVolume(long handle, float volume);

    private native void setTimeRange(long handle, int start, int end);
}
