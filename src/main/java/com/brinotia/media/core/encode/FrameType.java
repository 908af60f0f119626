package com.brinotia.media.core.encode;

/**
 * Kind of an encoded video buffer: codec config (SPS/PPS), key frame, or other frame.
 */
public enum FrameType {
    CONFIG,
    IDR,
    NORMAL
}
