package com.brinotia.media.core.base;

import java.util.ArrayDeque;

/**
 * First-in first-out queue of encoded samples between the encoders and the muxer thread.
 */
public class BufferQueue {

    public static class MediaSample {
        public byte[] mData;
        public long mTimeStamp;
        public boolean mIsKeyFrame;
        public int mTrackIndex;
    }

    private final ArrayDeque<MediaSample> mSamples = new ArrayDeque<>();
    private boolean mReleased;

    public void offer(MediaSample sample) {
        synchronized (mSamples) {
            if (!mReleased && sample != null) {
                mSamples.addLast(sample);
            }
        }
    }

    /**
     * The oldest sample, or null when none is waiting.
     */
    public MediaSample poll() {
        synchronized (mSamples) {
            return mSamples.pollFirst();
        }
    }

    /**
     * Drops what is queued; later offers are ignored.
     */
    public void release() {
        synchronized (mSamples) {
            mReleased = true;
            mSamples.clear();
        }
    }
}
