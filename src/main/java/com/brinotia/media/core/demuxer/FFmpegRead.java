/*
 * Demuxes a media file through a native handle that the field initializer creates at construction.
 * startRead opens the path and returns its MediaInfo, then read, readAudio and readVideo each fill
 * a ReadResult per call. addMusicTrack attaches a second file at an offset, and setMusicRange,
 * setMusicVolume and setVideoVolume adjust the range and volumes. Calls are skipped once release
 * has set the handle to 0, returning -1, null or nothing.
 */
package com.brinotia.media.core.demuxer;

import com.brinotia.media.core.base.MediaInfo;

import java.io.File;

public class FFmpegRead {
    private long mHandle = create();

    public int addMusicTrack(String path, long offset) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return addMusicTrack(this.mHandle, path, offset);
    }

    public int read(ReadResult readResult) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return read(this.mHandle, readResult);
    }

    public int readAudio(ReadResult readResult) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return readAudio(this.mHandle, readResult);
    }

    public int readVideo(ReadResult readResult) {
        if (this.mHandle <= 0) {
            return -1;
        }
        return readVideo(this.mHandle, readResult);
    }

    public void release() {
        if (this.mHandle == 0) {
            return;
        }
        release(this.mHandle);
        // Zeroing the handle makes later reads return -1 and turns a second release into a no-op.
        this.mHandle = 0;
    }

    public void seek(long position) {
        // Positions of 0 or less are ignored, so a seek back to the very start never reaches
        // native code.
        if (position > 0 && this.mHandle != 0) {
            seek(this.mHandle, position);
        }
    }

    public void setMusicRange(long start, long end) {
        if (this.mHandle <= 0) {
            return;
        }
        setMusicRange(this.mHandle, start, end);
    }

    public void setMusicVolume(float volume) {
        if (this.mHandle <= 0) {
            return;
        }
        setMusicVolume(this.mHandle, volume);
    }

    public void setVideoVolume(float volume) {
        if (this.mHandle <= 0) {
            return;
        }
        setVideoVolume(this.mHandle, volume);
    }

    public MediaInfo startRead(String path, int option1, int option2) {
        // A path that does not exist on disk yields null before native code sees it.
        if (!new File(path).exists() || this.mHandle == 0) {
            return null;
        }
        return startRead(this.mHandle, path, option1, option2);
    }

    public void stopRead() {
        if (this.mHandle == 0) {
            return;
        }
        stopRead(this.mHandle);
    }

    private native int addMusicTrack(long handle, String path, long offset);

    private native long create();

    private native int read(long handle, ReadResult readResult);

    private native int readAudio(long handle, ReadResult readResult);

    private native int readVideo(long handle, ReadResult readResult);

    private native void release(long handle);

    private native void seek(long handle, long position);

    private native void setMusicRange(long handle, long start, long end);

    private native void setMusicVolume(long handle, float volume);

    private native void setVideoVolume(long handle, float volume);

    private native MediaInfo startRead(long handle, String path, int option1, int option2);

    private native void stopRead(long handle);
}
