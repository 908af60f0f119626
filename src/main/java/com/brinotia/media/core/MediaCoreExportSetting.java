package com.brinotia.media.core;

import com.brinotia.media.core.encode.GifEncoderCore2;

/**
 * Plain numbers for an export, filled from InnoAVExportConfig. Audio bit rate in kbps, video bit
 * rate in kbps; output type 0 file, 1 push, 2 GIF; encoder type 0 hardware, 1 software; encode
 * mode 0 stretch, 1 fit, 2 fill.
 */
public class MediaCoreExportSetting {
    public int mSampleBits;
    public int mSampleRate;
    public int mChannelCnt;
    public int mAudioBitRate;
    public GifEncoderCore2.EncodingType mGifEncodeType;
    public int mVideoWidth;
    public int mVideoHeight;
    public float mVideoFps;
    public int mVideoBitRate;
    public int mGop;
    public int mOutputType;
    public int mEncoderType;
    public int mEncodeMode;
}
