package com.brinotia.media.core.base;

/**
 * What the demuxer reports about a media file: duration in microseconds, the video size and the
 * stream's rotation in degrees. Filled by the native reader.
 */
public class MediaInfo {
    public long duration;
    public int width;
    public int height;
    public float rotate;
}
