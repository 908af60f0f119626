/*
 * Sink that an audio source feeds: whether a track exists, capture error codes, and PCM frames
 * passed either as an array slice or as a ByteBuffer, each with a timestamp.
 */
package sdk.android.innshortvideo.innimageprocess.output;

import java.nio.ByteBuffer;

/**
 * Receives 16-bit PCM from an audio source.
 */
public interface IImageProcessAudioEncodeTarget {

    void audioCaptureError(int errorCode);

    void setHasAudioTrack(boolean hasAudio);

    void encodeAudioFrame(byte[] data, int offset, int length, long timestamp);

    void encodeAudioFrame(ByteBuffer buffer, int length, long timestamp);
}
