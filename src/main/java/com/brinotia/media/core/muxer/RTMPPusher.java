/*
 * Streams encoded H.264 and AAC frames to an RTMP URL through a native pusher. init opens the
 * connection with fixed reconnect and buffer settings and precomputes a two-byte audio header.
 * setVideoExtraData extracts SPS and PPS from Annex-B extra data. writeSimpleData wraps each frame
 * with the audio header or the SPS and PPS before sending it. Status codes reach an optional
 * listener through nativeCallBack, and stop clears the handle, the listener and the init flag so
 * init can run again.
 */
package com.brinotia.media.core.muxer;

import android.util.Log;

import com.brinotia.media.core.base.MediaCoreUtils;

public class RTMPPusher implements IMuxer {

    public static final String TAG = "RTMPPusher";

    private IMuxerListener mListener;

    private long mInnoRtmpHandle = 0;

    /**
     * Stops init from opening a second connection until stop resets it.
     */
    private volatile boolean isInit = false;

    private byte[] mPPS;
    private byte[] mSPS;
    private byte[] mAudioHeader;

    private final int NET_RECONNECT_COUNT = 100000;
    private final int NET_RECONNECT_INTERVAL = 3;
    private final int NET_BUFFER_CACHE_SIZE = 1000;


    public boolean init(String name, int width, int height, int videoBitRate, int frameRate, int iframeInterval, int audioBitRate,int channelCnt,int sampleRate) {
        synchronized(this) {
            if (isInit) {
                return false;
            }
            // frameRate and audioBitRate are multiplied by 1000 and videoBitRate passes unchanged;
            // for example, 30 fps becomes 30000 and an audio rate of 64 becomes 64000.
            mInnoRtmpHandle = _openUrl(name, width, height, frameRate * 1000, videoBitRate, audioBitRate * 1000, sampleRate, channelCnt, NET_RECONNECT_COUNT, NET_RECONNECT_INTERVAL, NET_BUFFER_CACHE_SIZE);
            // A non-positive handle means the connection could not be opened, and isInit stays
            // false.
            if (mInnoRtmpHandle <= 0L) {
                return false;
            }
            isInit = true;
            int sampleIndex = MediaCoreUtils.getAudioFrequencyIndex(sampleRate);
            mAudioHeader = new byte[2];
            // Packs the 5-bit value 2, the 4-bit frequency index and the 4-bit channel count. With
            // index 4 and 2 channels, the bytes are 0x10|2 = 0x12 and (0<<7)|(2<<3) = 0x10.
            mAudioHeader[0] = (byte)(0x10 | sampleIndex >> 1 & 0x7);
            mAudioHeader[1] = (byte)((sampleIndex & 0x1) << 7 | (channelCnt & 0xf) << 3);

            return true;
        }
    }

    public void setListener(IMuxerListener listener) {
        synchronized(this) {
            mListener = listener;
        }
    }

    /**
     *  Splits Annex-B extra data into SPS and PPS, e.g.
     *  00 00 00 01  27  42 00 0D AB 40 A0 C8 3E
     *  00 00 00 01 28 CE 38 7B
     */
    public boolean setVideoExtraData(byte[] extraData) {
        int spsStartIndex = -1;
        int ppsStartIndex = -1;

        // Only 4-byte start codes are matched. When a NAL type repeats, the last occurrence wins.
        for(int i=0;i<extraData.length-5;i++){
            if(extraData[i] == 0 &&
                    extraData[i+1] == 0 &&
                    extraData[i+2] == 0 &&
                    extraData[i+3] == 1  ){
                // The low five bits of the NAL header give its type, so 0x27 matches as SPS (7)
                // and 0x28 as PPS (8).
                if((extraData[i+4]&0x1F) == 0x07){
                    spsStartIndex = i+4;
                }else if((extraData[i+4]&0x1F) == 0x08){
                    ppsStartIndex = i+4;
                }
            }
        }

        if(spsStartIndex == -1 || ppsStartIndex == -1){
            return false;
        }else{
            int spsLen;
            int ppsLen;
            if(ppsStartIndex>spsStartIndex){
                // The 4 bytes removed are the start code before the later unit. In the example
                // above, SPS starts at 4 and PPS at 17, so spsLen is 17-4-4 = 9 and ppsLen is
                // 21-17 = 4.
                spsLen = ppsStartIndex - spsStartIndex - 4;
                ppsLen = extraData.length - ppsStartIndex;
            }else{
                // When PPS comes first, the same arithmetic applies with the roles swapped, and
                // the SPS runs to the end of the array.
                ppsLen = spsStartIndex - ppsStartIndex -4;
                spsLen = extraData.length - spsStartIndex;
            }
            mPPS = new byte[ppsLen];
            mSPS = new byte[spsLen];
            System.arraycopy(extraData, ppsStartIndex, mPPS, 0, ppsLen);
            System.arraycopy(extraData, spsStartIndex, mSPS, 0, spsLen);
            return true;
        }
    }

    private void nativeCallBack(int msg_code, int param1, int param2) {
        // The listener is copied to a local, so stop clearing the field between the null check and
        // the call cannot cause a null dereference.
        IMuxerListener listener = mListener;
        if (listener != null) {
            listener.onStatusPusher(msg_code, param1, param2);
        }
        Log.i(TAG, "msg_code:" + msg_code);
    }

    public int start() {
        synchronized(this) {
            if (mInnoRtmpHandle <= 0L) {
                return -1;
            }
            _start(mInnoRtmpHandle);
            return 0;
        }
    }

    public void stop() {
        synchronized(this) {
            _stop(mInnoRtmpHandle);
            mListener =null;
            mInnoRtmpHandle = 0L;
            // Resetting the flag and handle allows a later init to open a new connection.
            isInit = false;
        }
    }

    public boolean writeSimpleData(int streamIndex, byte[] data, long ts, boolean isKeyFrame) {
        synchronized(this) {

            RTMPFrameData frameData = new RTMPFrameData();
            if(streamIndex == 1){  //Audio
                frameData.mAudioHeader = mAudioHeader;
                // Frame type 0 marks audio and carries the audio header built in init. Type 1
                // marks video and carries the SPS and PPS from the last setVideoExtraData, which
                // are null if it never succeeded.
                frameData.mFrameType = 0;  //AudioFormat

            }else if(streamIndex == 0){   //Video
                frameData.mFrameType = 1;  //VideoFormat
                frameData.mSPS = mSPS;
                frameData.mPPS = mPPS;
            }else{
                return false;
            }
            // The key-frame flag crosses to native code as 1 or 0.
            frameData.mISKeyFrame = isKeyFrame?1:0;
            frameData.mFrameData = data;
            frameData.mTimeStamp = ts;
            _send_frame(mInnoRtmpHandle, frameData);
            return true;
        }
    }

    @Override
    public void release() {

    }

    private native long _openUrl(String url, int width, int height, int frameRate, int videoBitRate, int audioBitRate, int sampleRate, int channel, int reconnect_count, int reconnect_interval, int buffer_size);

    private native void _start(long handle);

    private native void _stop(long handle);

    private native void _send_frame(long handle, RTMPFrameData frameData);

}
