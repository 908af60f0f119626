package com.brinotia.media.core.muxer;

/**
 * One frame handed to the native RTMP sender. Frame type 0 is audio, 1 video.
 */
public class RTMPFrameData {
    public int mFrameType;
    public int mISKeyFrame;
    public byte[] mFrameData;
    public long mTimeStamp;
    public byte[] mAudioHeader;
    public byte[] mSPS;
    public byte[] mPPS;
}
