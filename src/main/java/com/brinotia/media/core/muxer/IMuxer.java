/*
 * Declares a muxer of encoded samples: init sets both tracks' formats, then start, writeSimpleData
 * per sample with timestamp and key-frame flag, stop, release.
 */
package com.brinotia.media.core.muxer;

/**
 * Writes encoded samples: track 0 is H.264 video, track 1 AAC audio.
 */
public interface IMuxer {

    boolean init(String path, int width, int height, int videoBitRate, int frameRate, int iframeInterval,
                 int audioBitRate, int channelCnt, int sampleRate);

    void setListener(IMuxerListener listener);

    boolean setVideoExtraData(byte[] extraData);

    int start();

    void stop();

    boolean writeSimpleData(int trackIndex, byte[] data, long ts, boolean isKeyFrame);

    void release();
}
