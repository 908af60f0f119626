/*
 * Encodes PCM audio to ADTS-framed AAC on a dedicated HandlerThread. Public calls validate
 * arguments and post messages, and EncodeHandler runs them in order on that thread, so the codec
 * and its buffers are touched only there. START_ENCODE creates and starts the codec, each
 * ENCODE_FRAME feeds one copied frame and drains ready output, and STOP_ENCODE sends end of
 * stream, drains fully and releases the codec. Each output frame gets a 7-byte ADTS header before
 * it reaches the callback.
 */
package com.brinotia.media.core.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioMediaCodecEncode implements AudioEncode {

    private final HandlerThread mThread;
    private final EncodeHandler mHandler;

    private boolean mStarted = false;
    /**
     * Sample rates accepted by start; they are the same rates getAudioFrequencyIndex maps, so a
     * started encoder never hits that method's fallback.
     */
    private final int[] mSampleRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    /**
     * The thread starts at once, and its looper drives the handler for the object's whole life.
     */
    public AudioMediaCodecEncode() {

        mThread = new HandlerThread("Audio Encode Thread");
        mThread.start();

        mHandler = new EncodeHandler(mThread.getLooper());
    }

    @Override
    public int encode(byte[] pcm, int offset, int count, long pts) {
        // Error codes: -4000 bad channel count, -4001 bad bit rate, -4002 unsupported sample rate,
        // -4003 bad input, -4004 already started or stopped (stop() ends the thread, so an
        // instance starts only once).
        if (pcm == null)
            return -4003;
        if (count <= 0)
            return -4003;

        // The frame is copied, because the handler thread reads it later.
        EncodeParam param = new EncodeParam();
        param.pcm = new byte[count];
        System.arraycopy(pcm, offset, param.pcm, 0, count);
        param.offset = 0;
        param.count = count;
        param.pts = pts;

        // Messages run in posting order, so frames posted before START_ENCODE has run are ignored
        // by the handler, whose codec is still null.
        Message msg = Message.obtain();
        msg.what = EncodeHandler.ENCODE_FRAME;
        msg.obj = param;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public void setAudioCallback(AudioEncodeCallback cb) {
        // Stored on the handler, which invokes it from the handler thread.
        mHandler.setAudioEncodeCallback(cb);
    }

    @Override
    public int start(int channelCount, int bitRate, int sampleRate) {
        if (channelCount <= 0 || channelCount > 2)
            return -4000;

        if (bitRate <= 0)
            return -4001;

        boolean find = false;
        // Linear scan of the accepted rates: 44100 matches, while 44000 leads to -4002.
        for (int rate : mSampleRates) { if (sampleRate == rate) { find = true; } }
        if ( !find ) {
            return -4002;
        }

        // The dead-thread check rejects start after stop, since stop quits the looper.
        if (mStarted || !mThread.isAlive())
            return -4004;

        mStarted = true;

        Message msg = Message.obtain();
        msg.what = EncodeHandler.START_ENCODE;
        msg.arg1 = channelCount;
        msg.arg2 = bitRate;
        // The sample rate travels boxed in obj because arg1 and arg2 already carry the other two
        // values.
        msg.obj = sampleRate;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public void stop() {
        try {
            mHandler.sendEmptyMessage(EncodeHandler.STOP_ENCODE);
            // let the pending stop message run before the thread ends
            mThread.quitSafely();
            // join waits until the stop message has run and the thread has ended, so the codec is
            // released by the time stop returns.
            mThread.join();
            mStarted = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copied frame carried by ENCODE_FRAME; offset is 0 because encode fills it from the start of
     * its own copy.
     */
    private static class EncodeParam {
        byte[] pcm;
        int offset;
        int count;
        long pts;
    }


    /**
     * Owns all codec state; only the handler thread touches the codec.
     */
    private static class EncodeHandler extends Handler {

        private static final int START_ENCODE = 1000;
        private static final int ENCODE_FRAME = 1001;
        private static final int STOP_ENCODE  = 1002;

        private static final String MIME = "audio/mp4a-latm";

        private MediaCodec mAudioCodec;
        private int mSampleRate;
        private int mChannelCount;

        private ByteBuffer[] mAudioInputBuffers;
        private ByteBuffer[] mAudioOutputBuffers;
        private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        private long mFirstAudioPts;
        /**
         * Tells whether mFirstAudioPts holds a real base, so a first pts of 0 is still recorded.
         */
        private boolean mHasFirstAudioPts;

        private AudioEncodeCallback mCallback;

        EncodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case START_ENCODE: {
                    // Unboxes the sample rate that start placed in obj.
                    startEncode(message.arg1, message.arg2, (int)message.obj);
                }
                break;
                case ENCODE_FRAME: {

                    EncodeParam param = (EncodeParam) message.obj;
                    encode(param.pcm, param.offset, param.count, param.pts);
                }
                break;
                case STOP_ENCODE: {
                    stopEncode();
                }
                break;

                default:
                break;
            }
        }

        private void setAudioEncodeCallback(AudioEncodeCallback cb) {
            mCallback = cb;
        }

        /**
         * bitRate is used as given, in bits per second. On IOException the method returns with
         * mAudioCodec null, so later frames are skipped and stopEncode leaves the codec alone.
         */
        private void startEncode(int chanelCount, int bitRate, int sampleRate) {

            mSampleRate = sampleRate;
            mChannelCount = chanelCount;

            try {
                mAudioCodec = MediaCodec.createEncoderByType(MIME);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME, sampleRate, chanelCount);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                    chanelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, chanelCount);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

            mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioCodec.start();

            mAudioInputBuffers = mAudioCodec.getInputBuffers();
            mAudioOutputBuffers = mAudioCodec.getOutputBuffers();
        }

        /**
         * Waits for a free input slot by draining output between polls, queues an empty
         * end-of-stream buffer, then drains with blocking waits until that buffer comes back; the
         * time base and format fields are then reset.
         */
        private void stopEncode() {
            if (mAudioCodec != null) {
                int index = mAudioCodec.dequeueInputBuffer(0);
                while (index < 0) {
                    drainOutput(false);
                    index = mAudioCodec.dequeueInputBuffer(0);
                }
                mAudioCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drainOutput(true);
                mAudioCodec.stop();
                mAudioCodec.release();
                mAudioCodec = null;
            }

            mFirstAudioPts = 0;
            mHasFirstAudioPts = false;
            mSampleRate = 0;
            mChannelCount = 0;
        }

        private void encode(byte[] pcm, int offset, int count, long pts) {
            if (pcm == null)
                return;

            if (mAudioCodec == null)
                return;

            if (count == 0)
                return;

            // The first frame's pts becomes the base, so queued times start at 0: pts 1000, 1023,
            // 1046 are queued as 0, 23, 46.
            if (!mHasFirstAudioPts) {
                mFirstAudioPts = pts;
                mHasFirstAudioPts = true;
            }

            int index = mAudioCodec.dequeueInputBuffer(0);
            // Unlike a drop, this loop keeps polling until an input slot frees, draining output so
            // the codec can make progress.
            while (index < 0) {
                drainOutput(false);
                index = mAudioCodec.dequeueInputBuffer(0);
            }
            final ByteBuffer inputBuffer = mAudioInputBuffers[index];
            inputBuffer.clear();
            inputBuffer.put(pcm, offset, count);
            // No unit conversion: the relative pts goes straight into presentationTimeUs and comes
            // back unchanged in the callback.
            mAudioCodec.queueInputBuffer(index, 0, count, pts - mFirstAudioPts, 0);

            drainOutput(false);
        }

        /**
         * With endOfStream false it polls without waiting and returns at the first status code;
         * with true it waits indefinitely (timeout -1), skips buffer and format change notices and
         * returns once the end-of-stream buffer is released.
         */
        private void drainOutput(boolean endOfStream) {
            while (true) {
                int bufferIndex = mAudioCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? -1 : 0);
                if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mAudioOutputBuffers = mAudioCodec.getOutputBuffers();
                    if (endOfStream)
                        continue;
                    return;
                }

                if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (endOfStream)
                        continue;
                    break;
                }

                if (bufferIndex < 0) {
                    break;
                }

                final ByteBuffer buffer = mAudioOutputBuffers[bufferIndex];
                if (buffer == null) {
                    return;
                }

                buffer.position(mBufferInfo.offset);
                buffer.limit(mBufferInfo.offset + mBufferInfo.size);

                // 7-byte ADTS header followed by the raw AAC frame
                byte[] frame = new byte[mBufferInfo.size + 7];
                // packetLen counts the header too: a 100-byte AAC frame gives 107.
                addADTStoPacket(frame, frame.length);

                buffer.get(frame, 7, mBufferInfo.size);

                final boolean endOfStreamFlag =
                        (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // The empty end-of-stream buffer is not reported; one carrying data is.
                if (mCallback != null && !(endOfStreamFlag && mBufferInfo.size == 0))
                    mCallback.onAudioEncode(frame, mBufferInfo.presentationTimeUs);

                mAudioCodec.releaseOutputBuffer(bufferIndex, false);
                if (endOfStreamFlag)
                    return;
            }
        }

        /**
         * Writes the ADTS header for AAC LC (profile 2, stored as 1). The 3-bit channel config is
         * split, its top bit in byte 2 and its low 2 bits in byte 3. The 13-bit packetLen spans
         * bytes 3 to 5: top 2 bits, next 8, low 3. For 107 that gives 0, 13 and 3 shifted to 96
         * before the fixed low bits are added.
         */
        private void addADTStoPacket(byte[] packet,int packetLen) {
            int profile = 2; // AAC LC
            int freqIdx = getAudioFrequencyIndex(mSampleRate);
            int chanCfg = getAudioChannelConfig(mChannelCount);
            packet[0] = (byte)0xFF;
            packet[1] = (byte)0xF9;
            packet[2] = (byte)(((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
            packet[3] = (byte)(((chanCfg&3)<<6) + (packetLen>>11));
            packet[4] = (byte)((packetLen&0x7FF) >> 3);
            packet[5] = (byte)(((packetLen&7)<<5) + 0x1F);
            packet[6] = (byte)0xFC;
        }

        /**
         * Maps a sample rate to its ADTS frequency index; an unknown rate falls back to 4, the
         * 44100 entry.
         */
        private int getAudioFrequencyIndex(int sampleRate) {
            switch (sampleRate) {
                case 96000:
                return 0;
                case 88200:
                return 1;
                case 64000:
                return 2;
                case 48000:
                return 3;
                case 44100:
                return 4;
                case 32000:
                return 5;
                case 24000:
                return 6;
                case 22050:
                return 7;
                case 16000:
                return 8;
                case 12000:
                return 9;
                case 11025:
                return 10;
                case 8000:
                return 11;
                case 7350:
                return 12;
                default:
                break;
            }

            return 4;
        }

        /**
         * ADTS channel config equals the count for mono and stereo; any other count falls back to
         * 1.
         */
        private int getAudioChannelConfig(int chanelCount) {

            switch (chanelCount) {
                case 1:
                return 1;
                case 2:
                return 2;

                default:
                break;
            }

            return 1;
        }
    }

}
