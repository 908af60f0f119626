package com.brinotia.media.core.encode;

/**
 * PCM to AAC. The bit rate is in kbps, pts in milliseconds.
 */
public interface AudioEncode {

    int encode(byte[] pcm, int offset, int count, long ptsMs);

    void setAudioCallback(AudioEncodeCallback cb);

    int start(int channelCount, int bitRate, int sampleRate);

    void stop();
}
