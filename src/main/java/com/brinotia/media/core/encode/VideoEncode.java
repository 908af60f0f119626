package com.brinotia.media.core.encode;

/**
 * Encodes GL textures. The bit rate is in kbps, pts in milliseconds.
 */
public interface VideoEncode {

    int encode(int textureId, int width, int height, long ptsMs);

    void setVideoEncodeCallback(VideoEncodeCallback callback);

    int start(int width, int height, int bitRate, int frameRate, int gop);

    void stop();
}
