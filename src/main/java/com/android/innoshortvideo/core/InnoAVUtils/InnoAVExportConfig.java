/*
 * Builds the audio and video encoding settings for an export, first filling them from an
 * EncodePresetLevel and then letting callers adjust single values. The preset path, caculateParam,
 * picks audio format, resolution, frame rate, GOP, fit mode and encoder, rounds the frame size up
 * to multiples of 16, and chooses a bitrate formula by preset family: live push, album or plain
 * file. The setters for resolution, frame rate, width and height also recompute or rescale the
 * bitrate, so the order of calls decides the final bitrate. The two getters at the end translate
 * this enum-based state into the integer fields of MediaCoreExportSetting and EncoderConfig.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef.AEncodeBitRate;
import com.android.innoshortvideo.core.InnoMediaTypeDef.AEncodeChannel;
import com.android.innoshortvideo.core.InnoMediaTypeDef.AEncodeSampleRate;
import com.android.innoshortvideo.core.InnoMediaTypeDef.AEncodeType;
import com.android.innoshortvideo.core.InnoMediaTypeDef.EncodePresetLevel;
import com.android.innoshortvideo.core.InnoMediaTypeDef.GifEncodeType;
import com.android.innoshortvideo.core.InnoMediaTypeDef.OutType;
import com.android.innoshortvideo.core.InnoMediaTypeDef.VideoEncodeMode;
import com.android.innoshortvideo.core.InnoMediaTypeDef.VideoEncoder;
import com.android.innoshortvideo.core.InnoMediaTypeDef.VideoReslution;
import com.brinotia.media.core.MediaCoreExportSetting;

import sdk.android.innshortvideo.innimageprocess.output.EncoderConfig;

import static com.android.innoshortvideo.core.InnoMediaTypeDef.AEncodeType.ENC_AAC;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.EncodePresetLevel.PRESET_360P_ALBUM;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.EncodePresetLevel.PRESET_400_400_GIF;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_ALBUM;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.EncodePresetLevel.PRESET_720P_ALBUM;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.VideoEncoder.HW_ENCODER;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.VideoEncoder.SW_ENCODER;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.VideoReslution.R_360_640;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.VideoReslution.R_400_400;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.VideoReslution.R_540_960;
import static com.android.innoshortvideo.core.InnoMediaTypeDef.VideoReslution.R_720_1280;

/**
 * 视频输出配置类
 *
 */
public class InnoAVExportConfig {

    // 音频参数
    private AEncodeBitRate mABitRate;                //编码采样码率
    /**
     * Every preset sets 16, no setter in this class changes it, and both export structs pass it
     * on.
     */
    protected int mSampleBits = 16;                //编码采样位宽;
    private AEncodeSampleRate mASampleRate;          // 音频采样率
    private AEncodeChannel mASampleChannelCnt;   // 音频采样通道数
    private AEncodeType mAEncodeType;         // 音频编码格式
    // 视频参数
    public VideoReslution mEncodeRes;       // 视频编码尺寸
    /**
     * Kept as a multiple of 16 by caculateParam and by every setter here that assigns it; both
     * export structs read it directly.
     */
    protected int width;                          // 视频编码宽度
    protected int height;                         // 视频编码高度
    protected float mVideoFPS = 30f;                      // 视频编码帧率
    /**
     * The 800 default survives only for the GIF preset, because caculateParam returns before any
     * bitrate formula runs for it.
     */
    protected int mVideoBitrate = 800;                    // 视频编码码率
    protected int mVideoEncodeGop = 3;                  // 视频编码Gop
    private VideoEncodeMode mEncodeMode = VideoEncodeMode.ENC_AR_FIT;      // 视频编码模式
    // 其他参数
    protected boolean mAudioMute = false;                    // 是否静音
    protected String mOutPath;                       // 音视频输出路径
    private OutType mOutType;                 // 音视频输出类型
    private VideoEncoder mVEncoder;         //选择视频编码器
    // GIF参数
    private GifEncodeType mGifEncodeType = GifEncodeType.ENCODING_TYPE_SIMPLE_FAST;

    /**
     * With no argument, the 540P file preset is used.
     */
    public InnoAVExportConfig() {
        caculateParam(PRESET_540P_FILE);
    }

    public InnoAVExportConfig(EncodePresetLevel level) {
        caculateParam(level);
    }


    /**
     * 计算预置参数
     *
     * @param level 预置等级
     */
    private void caculateParam(EncodePresetLevel level) {
        // Stays false only for the three PUSHER presets, and that selects the pusher bitrate
        // formula below.
        boolean isFileMode = false;
        // Each case sets the same nine fields, so a new preset must set all of them; the default
        // case repeats the 540P file values.
        switch (level) {
            case PRESET_720P_PUSHER:                // 720P 直播编码预设
                mABitRate = AEncodeBitRate.BR_128K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_720_1280;
                mVideoFPS = 20f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                break;
            case PRESET_540P_PUSHER:                // 540P 直播编码预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_540_960;
                mVideoFPS = 20f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                break;
            case PRESET_360P_PUSHER:                 // 360P 直播编码预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_360_640;
                mVideoFPS = 15f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                break;
            case PRESET_720P_FILE:                 // 720P 文件编码预设
                mABitRate = AEncodeBitRate.BR_256K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_720_1280;
                mVideoFPS = 30f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
            case PRESET_540P_FILE:                 // 540P 文件编码预设
                mABitRate = AEncodeBitRate.BR_128K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_540_960;
                mVideoFPS = 25f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
            case PRESET_360P_FILE:                 // 360P 文件编码预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_360_640;
                mVideoFPS = 15f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
            // Only the GIF preset uses fill mode and the software encoder, at 10 fps with a GOP of
            // 1.
            case PRESET_400_400_GIF:                 // 400 400 GIF编码预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_400_400;
                mVideoFPS = 10f;
                mVideoEncodeGop = 1;
                mEncodeMode = VideoEncodeMode.ENC_AR_FILL;
                mVEncoder = SW_ENCODER;
                isFileMode = true;
                break;
            case PRESET_720P_ALBUM:                  // 720P 相册导出预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_720_1280;
                mVideoFPS = 15f;
                mVideoEncodeGop = 1;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
            case PRESET_540P_ALBUM:                  // 540P 相册导出预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_540_960;
                mVideoFPS = 15f;
                mVideoEncodeGop = 1;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
            case PRESET_360P_ALBUM:                  // 360P 相册导出预设
                mABitRate = AEncodeBitRate.BR_64K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_360_640;
                mVideoFPS = 15f;
                mVideoEncodeGop = 1;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
            default:
                mABitRate = AEncodeBitRate.BR_128K;
                mSampleBits = 16;
                mASampleRate = AEncodeSampleRate.SR_44K;
                mASampleChannelCnt = AEncodeChannel.Mono;
                mEncodeRes = R_540_960;
                mVideoFPS = 25f;
                mVideoEncodeGop = 2;
                mEncodeMode = VideoEncodeMode.ENC_AR_FIT;
                mVEncoder = HW_ENCODER;
                isFileMode = true;
                break;
        }

        InnoSize size = InnoMediaUtils.caculateVideoSize(mEncodeRes);
        // Rounds up to the next multiple of 16: a width of 540 gives ceil(33.75) = 34, times 16 =
        // 544, while 720 stays 720.
        width = (int) (Math.ceil(size.getWidth() / 16f) * 16);
        height = (int) (Math.ceil(size.getHeight() / 16f) * 16);

        // Audio format, mute flag and output type are the same for every preset and are set after
        // the switch.
        mAEncodeType = ENC_AAC;
        mAudioMute = false;
        mOutType = OutType.FILE;


        // Returns before the bitrate step, leaving mVideoBitrate at its field default of 800 when
        // reached from a constructor.
        if (level == PRESET_400_400_GIF) {
            return;
        }

        // The bitrate formulas take the raw size from the enum, not the 16-aligned width and
        // height, together with the preset frame rate.
        InnoSize videoSize = InnoMediaUtils.caculateVideoSize(mEncodeRes);
        if (isFileMode) {
            // Album presets use the album formula, other file presets and the default case the
            // plain one; for example PRESET_720P_FILE goes to cacluteVideoBitRate with 30 fps.
            if (PRESET_720P_ALBUM == level || PRESET_540P_ALBUM == level || PRESET_360P_ALBUM == level) {
                mVideoBitrate = InnoMediaUtils.cacluteVideoBitRateForAlbum(videoSize, mVideoFPS);
            } else {
                mVideoBitrate = InnoMediaUtils.cacluteVideoBitRate(videoSize, mVideoFPS);
            }
        } else {
            mVideoBitrate = InnoMediaUtils.cacluteVideoBitRatePusher(videoSize, mVideoFPS);
        }
    }


    /**
     * mEncodeRes, width, height and mVideoBitrate follow the new resolution, and both export
     * structs read width and height.
     */
    public void setVideoResolution(VideoReslution encodeRes) {
        this.mEncodeRes = encodeRes;
        InnoSize size = InnoMediaUtils.caculateVideoSize(mEncodeRes);
        width = (int) (Math.ceil(size.getWidth() / 16f) * 16);
        height = (int) (Math.ceil(size.getHeight() / 16f) * 16);
        // Always uses the plain file formula, whatever preset built the object, so a bitrate from
        // a pusher or album preset or from setVideoBitRate is replaced.
        mVideoBitrate = InnoMediaUtils.cacluteVideoBitRate(size, mVideoFPS);
    }

    public void muteAudio(boolean mute) {
        mAudioMute = mute;
    }

    /**
     * @param fps 视频帧率
     * @Brief: 设置视频帧率
     */
    public void setFrameRate(float fps) {
        // The old frame rate is kept so the bitrate can be rescaled in proportion once the new
        // rate is clamped.
        float tmpFps = mVideoFPS;
        // Clamps to 5..30: 2 becomes 5 and 60 becomes 30.
        if (fps < 5.f) {
            mVideoFPS = 5.f;
        } else if (fps > 30) {
            mVideoFPS = 30;
        } else {
            mVideoFPS = fps;
        }

        // Guards against dividing by zero; from 25 fps at bitrate 1000, setting 15 gives 15 / 25 *
        // 1000 = 600. The result is not held to the 300..3000 range of setVideoBitRate, and a
        // later setVideoBitRate call overrides it.
        if (tmpFps > 0 && mVideoBitrate > 0) {
            mVideoBitrate = (int) (mVideoFPS / tmpFps * mVideoBitrate);
        }

    }

    /**
     * @param bitrate 视频码率
     * @Brief:  设置视频码率
     */
    public void setVideoBitRate(int bitrate) {
        // Clamps to 300..3000: 100 becomes 300 and 5000 becomes 3000. A later setVideoResolution,
        // setVideoWidth or setVideoHeight recomputes the bitrate and discards this value, while
        // setFrameRate scales it.
        if (bitrate < 300) {
            mVideoBitrate = 300;
        } else if (bitrate > 3000) {
            mVideoBitrate = 3000;
        } else {
            mVideoBitrate = bitrate;
        }
    }

    /**
     * @param GIFEncodeType GIF编码方式
     * @Brief: 设置GIF编码参数
     */
    public void setGifEncodeType(GifEncodeType GIFEncodeType) {
        this.mGifEncodeType = GIFEncodeType;
    }

    /**
     * @param gop gop 关键帧插入频率
     * @Brief: 设置关键帧插入频率
     */
    public void setVideoEncodeGop(int gop) {
        // Clamps to 1..10, so 0 and negative values become 1.
        if (gop < 1) {
            mVideoEncodeGop = 1;
        } else if (gop > 10) {
            mVideoEncodeGop = 10;
        } else {
            mVideoEncodeGop = gop;
        }
    }

    public void setAudioEncodeChannel(AEncodeChannel sampleChannelCnt) {
        this.mASampleChannelCnt = sampleChannelCnt;
    }

    /**
     * @param encodeType 音频编码格式
     * @Brief: 设置音频编码格式
     */
    public void setAudioEncodeType(AEncodeType encodeType) {
        this.mAEncodeType = encodeType;
    }

    /**
     * @param sampleRate 音频编码采样码率
     * @Brief: 设置音频编码采样码率
     */
    public void setAudioEncodeBitRate(AEncodeBitRate sampleRate) {
        this.mABitRate = sampleRate;
    }

    /**
     * @param sampleRate 音频采样率
     * @Brief: 设置音频采样率
     */
    public void setAudioSampleRate(AEncodeSampleRate sampleRate) {
        this.mASampleRate = sampleRate;
    }

    public AEncodeChannel getAudioEncodeChannel() {
        return mASampleChannelCnt;
    }

    public AEncodeType getAudioEncodeType() {
        return mAEncodeType;
    }

    public AEncodeBitRate getAudioEncodeBitRate() {
        return mABitRate;
    }

    public void setOutType(OutType value) {
        mOutType = value;
    }

    public OutType getOutType() {
        return mOutType;
    }

    public void setOutPath(String outPath) {
        mOutPath = outPath;
    }

    public String getOutPath() {
        return mOutPath;
    }

    /**
     * @Brief: 设置视频编码宽度(16对齐)并重算码率
     */
    public void setVideoWidth(int encodeWidth) {
        // Stores the width rounded up to a multiple of 16, but the bitrate is computed from the
        // unrounded width and the current height with the GIF formula, whatever the preset: 500
        // stores 512 while the bitrate uses 500.
        this.width = (int) (Math.ceil((float) encodeWidth / 16) * 16);
        InnoSize videoSize = new InnoSize(encodeWidth, height);
        this.mVideoBitrate = InnoMediaUtils.cacluteVideoBitRateGif(videoSize, mVideoFPS);

    }

    public void setVideoHeight(int encodeHeight) {
        // Mirrors setVideoWidth: the stored height is rounded up, while the bitrate uses the
        // unrounded height with the stored width.
        this.height = (int) (Math.ceil((float) encodeHeight / 16) * 16);
        InnoSize videoSize = new InnoSize(width, encodeHeight);
        this.mVideoBitrate = InnoMediaUtils.cacluteVideoBitRateGif(videoSize, mVideoFPS);
    }


    /**
     * @Brief: 获取音频通道数
     */
    public int getAudioChannelCnt() {
        // Converts the channel enum to a count through InnoMediaUtils on each call; the two
        // getters below do the same for bit rate and sample rate.
        return InnoMediaUtils.getAudioEncodeChannel(mASampleChannelCnt);
    }

    /**
     * @Brief: 获取音频码率
     */
    public int getAudioBitRate() {
        return InnoMediaUtils.getAudioEncodeBitRate(mABitRate);
    }

    /**
     * @Brief: 获取音频采样率
     */
    public int getAudioSampleRate() {
        return InnoMediaUtils.getAudioEncodeSampleRate(mASampleRate);
    }

    /**
     * @Brief: 获取16对齐的视频编码宽度
     */
    public float getVideoWidth() {
        // Rounds again, which leaves an already aligned width unchanged, and returns it widened to
        // float.
        return (int) (Math.ceil((float) width / 16) * 16);
    }

    /**
     * @Brief: 获取16对齐的视频编码高度
     */
    public float getVideoHeight() {
        return (int) (Math.ceil((float) height / 16) * 16);
    }

    /**
     * @Brief: 设置媒体编码类型
     */
    public void setVideoEncoder(VideoEncoder type) {
        this.mVEncoder = type;
    }

    /**
     * @Brief: 获取媒体编码类型
     */
    public VideoEncoder getVideoEncoder() {
        return this.mVEncoder;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    /**
     * @Brief: 获取mediacore 结构体
     */
    public MediaCoreExportSetting getMediaCoreExportSetting() {
        MediaCoreExportSetting setting = new MediaCoreExportSetting();
        // Audio enums become plain integers through InnoMediaUtils before they are copied.
        setting.mSampleBits = mSampleBits;
        setting.mSampleRate = InnoMediaUtils.getAudioEncodeSampleRate(mASampleRate);
        setting.mChannelCnt = InnoMediaUtils.getAudioEncodeChannel(mASampleChannelCnt);
        setting.mAudioBitRate = InnoMediaUtils.getAudioEncodeBitRate(mABitRate);

        setting.mGifEncodeType = InnoMediaUtils.getGifEncodeType(mGifEncodeType);

        // These are the stored, 16-aligned sizes, not the raw resolution.
        setting.mVideoWidth = width;
        setting.mVideoHeight = height;
        setting.mVideoFps = mVideoFPS;
        setting.mVideoBitRate = mVideoBitrate;
        setting.mGop = mVideoEncodeGop;

        // A null output type is sent as 0 instead of being passed to getOutputType.
        if(mOutType != null){
            setting.mOutputType = InnoMediaUtils.getOutputType(mOutType);

        }else{
            setting.mOutputType = 0;
        }

        // 0: 硬件编码, 1: 软件编码
        if (mVEncoder == HW_ENCODER) {
            setting.mEncoderType = 0;
        } else {
            // Any value other than HW_ENCODER, null included, maps to 1.
            setting.mEncoderType = 1;
        }

        setting.mEncodeMode = InnoMediaUtils.getEncodeMode(mEncodeMode);

        return setting;
    }

    public VideoEncodeMode getEncodeMode() {
        return mEncodeMode;
    }

    public void setEncodeMode(VideoEncodeMode mode) {
        mEncodeMode = mode;
    }

    /**
     * @Brief: 获取media encoder结构体
     */
    public EncoderConfig getMediaEncodeSetting() {
        // Fills the image-process EncoderConfig from the same state as the media-core struct, with
        // several values placed in differently named slots: audio bit rate in audioBufferSize, GOP
        // in scale, output type in rotation and encode mode in iFrameInterval.
        EncoderConfig encoderConfig = new EncoderConfig();

        encoderConfig.sampleRate = InnoMediaUtils.getAudioEncodeSampleRate(mASampleRate);
        encoderConfig.audioChannels = InnoMediaUtils.getAudioEncodeChannel(mASampleChannelCnt);
        encoderConfig.audioBufferSize = InnoMediaUtils.getAudioEncodeBitRate(mABitRate);


        encoderConfig.width = width;
        encoderConfig.height = height;
        encoderConfig.frameRate = mVideoFPS;
        encoderConfig.bitRate = mVideoBitrate;
        encoderConfig.scale = mVideoEncodeGop;

        if (mOutType != null) {
            encoderConfig.rotation = InnoMediaUtils.getOutputType(mOutType);
        } else {
            // As in the media-core struct, a null output type becomes 0.
            encoderConfig.rotation = 0;
        }
        encoderConfig.bitsPerSample = mSampleBits;
        encoderConfig.iFrameInterval = InnoMediaUtils.getEncodeMode(mEncodeMode);
        return encoderConfig;
    }

}
