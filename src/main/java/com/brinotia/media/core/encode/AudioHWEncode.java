/*
 * Encodes PCM audio to AAC with an Android MediaCodec, moving codec work onto an
 * EncodeProcessQueue. start queues codec creation, and mStarted becomes true only once that queued
 * block has started the codec. encode copies each frame and queues a task that feeds it to the
 * codec with a time relative to the first frame, then drains ready output to the callback on the
 * calling thread. stop blocks further calls, sends an end-of-stream buffer, drains until it comes
 * back, releases the codec and shuts the queue down. Calls are meant in the order start, encode,
 * stop, and encode and stop do nothing until mStarted is true.
 */
package com.brinotia.media.core.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioHWEncode implements AudioEncode {
    private static String TAG = "AudioHWEncode";
    private static final String MIME = "audio/mp4a-latm";
    /**
     * Read and written from both the calling thread and the queue thread, hence volatile; because
     * it turns true only inside the queued start block, encode calls made right after start can
     * still return -1.
     */
    private volatile boolean mStarted = false;
    /**
     * Set by stop and never cleared, so once stop has run the instance refuses start, encode and
     * stop.
     */
    private volatile boolean mStopping = false;

    private MediaCodec mAudioCodec;
    private ByteBuffer[] mAudioInputBuffers;
    private ByteBuffer[] mAudioOutputBuffers;
    /**
     * Shared by every dequeueOutputBuffer call; stop relies on its flags still holding the flags
     * of the last dequeued buffer to detect end of stream.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private EncodeProcessQueue mEncodeQueue = null ;
    /**
     * MIN_VALUE means no frame has been queued yet; the first queued frame's pts replaces it and
     * becomes the time base.
     */
    private long mFirstAudioPts = Long.MIN_VALUE;
    /**
     * Last relative pts handed to the codec, in the same units as ptsMs; stop reuses it for the
     * end-of-stream buffer.
     */
    private long mlastAudioPts;

    private int mSampleRate;
    private int mChannelCount;

    AudioEncodeCallback mCallback;
    public AudioHWEncode() {
        mEncodeQueue = new EncodeProcessQueue("AudioEncoderProcess", 2);
        mEncodeQueue.Start();
    }

    /**
     * Builds an AAC-LC encoder format; on IOException mAudioCodec keeps its previous value and
     * nothing is configured.
     */
    private void createMediaCodec(int channelCount, int bitRate, int sampleRate) {
        try {
            mAudioCodec = MediaCodec.createEncoderByType(MIME);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                channelCount == 1
                        ? AudioFormat.CHANNEL_IN_MONO
                        : AudioFormat.CHANNEL_IN_STEREO);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        // bitRate arrives in kilobits per second, so 128 becomes 128000 bits per second.
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1000);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);

        mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Pulls output buffers that are ready right now (timeout 0) and hands each non-empty frame to
     * the callback, with its pts converted from microseconds to milliseconds, e.g. 2000000 becomes
     * 2000. It stops at the first status code or null slot; after INFO_OUTPUT_BUFFERS_CHANGED it
     * refreshes the cached array but still returns, so remaining output waits for the next call.
     */
    private void deQueueFrames() {
        while (true) {
            int outIndex = mAudioCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mAudioOutputBuffers = mAudioCodec.getOutputBuffers();
                break;
            }

            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                break;
            }

            if (outIndex < 0) {
              break;
            }

            // Indexes into the array cached at start or at the last buffers-changed signal.
            final ByteBuffer buffer = mAudioOutputBuffers[outIndex];
            if (buffer == null) {
                break;
            }

            // codec config data is not passed on as a frame
            if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                mAudioCodec.releaseOutputBuffer(outIndex, false);
                continue;
            }

            // Narrows the buffer to the valid payload before it is copied out.
            buffer.position(mBufferInfo.offset);
            buffer.limit(mBufferInfo.offset + mBufferInfo.size);

            int length = mBufferInfo.size;
            byte[] frame = new byte[length];
            buffer.get(frame, 0, length);

            // The empty end-of-stream buffer is released without a callback.
            if (mCallback != null && length > 0) {
                mCallback.onAudioEncode(frame, mBufferInfo.presentationTimeUs / 1000);
            }
            // Released only after the copy, so the array handed to the callback no longer depends
            // on the codec buffer.
            mAudioCodec.releaseOutputBuffer(outIndex,false);
        }
    }

    /**
     * Stops and frees the codec and clears the format fields; with no codec present only the
     * fields are cleared.
     */
    private void releaseMediaCodec() {
        if (mAudioCodec != null) {
            mAudioCodec.stop();
            mAudioCodec.release();
            mAudioCodec = null;
        }
        mSampleRate = 0;
        mChannelCount = 0;
    }

    @Override
    public int encode(final byte[] pcm, final int offset, final int count, final long ptsMs) {
        // Locking serialises encode with start, stop and setAudioCallback.
        synchronized (this) {

            if (!mStarted || mStopping) {
                return -1;
            }

            if (pcm == null || count == 0) {
                return -1;
            }

            // The queued block keeps its own copy, so the caller may reuse pcm after encode
            // returns.
            final byte[] data = new byte[count];
            System.arraycopy(pcm, offset, data, 0, count);

            mEncodeQueue.runAsync(new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    // Checked again because stop may have begun between queuing this block and
                    // running it.
                    if (!mStarted || mStopping) {
                        return ;
                    }

                    // The first pts becomes the time base.
                    if (mFirstAudioPts == Long.MIN_VALUE) {
                        mFirstAudioPts = ptsMs;
                    }

                    Log.d(TAG, "audio frame comes!, pts:" + ptsMs + ", adjust timeStamp:" + (ptsMs - mFirstAudioPts));

                    // Timeout 0: when no input buffer is free the frame is dropped, not retried.
                    final int index = mAudioCodec.dequeueInputBuffer(0);
                    if (index >= 0) {
                        final ByteBuffer buffer = mAudioInputBuffers[index];
                        Log.d(TAG, "audio count:" + count + ",buffer size:" + buffer.capacity());
                        buffer.clear();
                        buffer.put(data, 0, count);
                        // Relative time times 1000 gives microseconds: a frame at 5040 ms after a
                        // first frame at 5000 ms is queued at 40000.
                        mAudioCodec.queueInputBuffer(index, 0, count, (ptsMs - mFirstAudioPts) * 1000, 0);
                        mlastAudioPts = ptsMs - mFirstAudioPts;
                    }
                }
            });

            // Drains whatever output already exists, on the calling thread; output from the task
            // just queued may only show up on a later call.
            deQueueFrames();
        } // end of synchronized

        return 0;
    }

    @Override
    public void setAudioCallback(AudioEncodeCallback cb) {
        synchronized (this) {
            mCallback = cb;
        }
    }

    @Override
    public int start(int channelCount, int bitRate, int sampleRate) {
        synchronized (this) {
            if (mStarted) {
                return -1;
            }

            if (mStopping) {
                return -1;
            }

            // Codec setup runs on the queue, so start returns 0 before the codec exists.
            mEncodeQueue.runAsync(new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    createMediaCodec(channelCount, bitRate, sampleRate);
                    mAudioCodec.start();
                    mAudioInputBuffers = mAudioCodec.getInputBuffers();
                    mAudioOutputBuffers = mAudioCodec.getOutputBuffers();
                    mStarted = true;
                }
            });
        } // end of synchronized
        return 0;
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (!mStarted || mStopping) {
                return;
            }

            // Set first so new encode calls and frame tasks still waiting stop feeding the codec.
            mStopping = true;


            deQueueFrames();
            // signal end of stream to the encoder, drain it and release it
            mEncodeQueue.runSync(new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {

                    // Cleared on the queue thread before the final drain.
                    mStarted = false;
                    final int index = mAudioCodec.dequeueInputBuffer(0);
                    if (index >= 0) {
                        final ByteBuffer buffer = mAudioInputBuffers[index];
                        buffer.clear();
                        // end-of-stream buffer reuses the last pts
                        mAudioCodec.queueInputBuffer(index, 0, 0, mlastAudioPts * 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // drain until the end-of-stream buffer comes out
                        while ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            deQueueFrames();
                        }
                    }

                    // One more pass collects output left after the end-of-stream loop, or when no
                    // input buffer was free to carry end of stream.
                    deQueueFrames();

                    releaseMediaCodec();
                }
            });

            // With the codec released, the queue is emptied, stopped and dropped, so this instance
            // cannot be started again.
            mEncodeQueue.emptyTask();
            mEncodeQueue.Stop();
            mEncodeQueue = null;
        }
    }
}
