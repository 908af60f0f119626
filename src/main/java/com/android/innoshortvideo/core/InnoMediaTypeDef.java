package com.android.innoshortvideo.core;

/**
 * The enums of the media SDK's public API.
 */
public class InnoMediaTypeDef {

    /** Capture and encode sizes, width x height. */
    public enum VideoReslution {
        R_400_400,
        R_360_640,
        R_640_360,
        R_480_640,
        R_640_480,
        R_540_960,
        R_960_540,
        R_720_1280,
        R_1280_720,
        R_720_960,
        R_960_720
    }

    /** Export presets: live push, file, GIF and photo album at several sizes. */
    public enum EncodePresetLevel {
        PRESET_720P_PUSHER,
        PRESET_540P_PUSHER,
        PRESET_360P_PUSHER,
        PRESET_720P_FILE,
        PRESET_540P_FILE,
        PRESET_360P_FILE,
        PRESET_400_400_GIF,
        PRESET_720P_ALBUM,
        PRESET_540P_ALBUM,
        PRESET_360P_ALBUM
    }

    public enum AEncodeBitRate {
        BR_64K,
        BR_128K,
        BR_256K
    }

    /** SR_44K and SR_44_1K both stand for 44100 Hz. */
    public enum AEncodeSampleRate {
        SR_16K,
        SR_32K,
        SR_44K,
        SR_44_1K,
        SR_48K
    }

    public enum AEncodeChannel {
        Mono,
        Stereo
    }

    public enum AEncodeType {
        ENC_AAC
    }

    /** How the source is fitted into the encode size. */
    public enum VideoEncodeMode {
        ENC_STRETCH,
        ENC_AR_FIT,
        ENC_AR_FILL
    }

    public enum OutType {
        FILE,
        PUSH,
        GIF
    }

    public enum VideoEncoder {
        HW_ENCODER,
        SW_ENCODER
    }

    public enum GifEncodeType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST,
        ENCODING_TYPE_NORMAL_LOW_MEMORY,
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    /** How a preview view fits the picture. */
    public enum RenderMode {
        STRETCH,
        PRESERVE_AR_FIT,
        PRESERVE_AR_FILL
    }

    public enum RenderRotation {
        PORTRAIT,
        LANDSCAPE
    }

    /** Plain camera, FaceUnity beauty camera, or face-sticker camera. */
    public enum CameraType {
        COMMON,
        FU,
        STICKER
    }

    /** In the order of the camera's flash codes: off 0, on 1, auto 2. */
    public enum Flash {
        OFF,
        ON,
        AUTO
    }

    public enum SessionType {
        MEDIA_EDIT
    }

    /** What a media file source plays: one video, a photo album, or a GIF. */
    public enum SourceType {
        SRC_VIDEO,
        SRC_ALBUM,
        SRC_GIF
    }

    public enum InnoLogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
