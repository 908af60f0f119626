/*
 * Converts SDK enum choices into the frame sizes and integer codes that the encoder and renderer
 * take, and estimates video bitrates. Each bitrate method scales a base rate by the ratio of width
 * × height × frame rate to a reference size and frame rate, then clamps the result between a floor
 * and a ceiling. The result is cast to int, which truncates the fraction. Enum cases without their
 * own branch fall back to a fixed value, so adding a new constant changes nothing here until it
 * gets a branch.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.brinotia.media.core.encode.GifEncoderCore2;

public class InnoMediaUtils {
    /**
     * Maps each resolution to the width × height in its name; any other value gives 360 × 640.
     */
    public static InnoSize caculateVideoSize(InnoMediaTypeDef.VideoReslution reslution)
    {
        switch (reslution) {
            case R_400_400:
                return new InnoSize(400, 400);
            case R_360_640:
                return new InnoSize(360, 640);
            case R_640_360:
                return new InnoSize(640, 360);
            case R_480_640:
                return new InnoSize(480, 640);
            case R_640_480:
                return new InnoSize(640, 480);
            case R_540_960:
                return new InnoSize(540, 960);
            case R_960_540:
                return new InnoSize(960, 540);
            case R_720_1280:
                return new InnoSize(720, 1280);
            case R_1280_720:
                return new InnoSize(1280, 720);
            case R_720_960:
                return new InnoSize(720, 960);
            case R_960_720:
                return new InnoSize(960, 720);
            default:
                return new InnoSize(360, 640);
        }
    }

    /**
     * The reference is 1280 × 720 at 30 fps for 3000. For 540 × 960 at 30 fps the ratio is
     * 518400/921600 = 0.5625, giving 1687; results stay between 800 and 3000.
     */
    public static int cacluteVideoBitRate(InnoSize encSize, float frameRate)
    {
        InnoSize normalSize = new InnoSize(1280, 720);
        float multiRatio = (encSize.getWidth() * encSize.getHeight() * frameRate) / (normalSize.getWidth() *normalSize.getHeight() * 30);
        float bit = 3000 * multiRatio;
        if (bit < 800) {
            bit = 800;
        } else if (bit > 3000) {
            bit = 3000;
        }

        return (int)(bit);
    }


    /**
     * The reference is 960 × 540 at 15 fps for 1000, clamped to 600–3000. For 720 × 1280 at 30 fps
     * the ratio is about 3.56, giving 3555, which is cut to 3000.
     */
    public static int cacluteVideoBitRateForAlbum(InnoSize encSize, float frameRate) {
        InnoSize normalSize = new InnoSize(960, 540);
        float multiRatio = (encSize.getWidth() * encSize.getHeight() * frameRate) / (normalSize.getWidth() *normalSize.getHeight() * 15);
        float bit = 1000 * multiRatio;
        if (bit < 600) {
            bit = 600;
        } else if (bit > 3000) {
            bit = 3000;
        }

        return (int)(bit);
    }

    /**
     * The reference is 960 × 540 at 20 fps for 1500, clamped to 800–3000, so exactly that size and
     * rate gives 1500.
     */
    public static int cacluteVideoBitRatePusher(InnoSize encSize, float frameRate) {
        InnoSize normalSize = new InnoSize(960, 540);
        float multiRatio = (encSize.getWidth() * encSize.getHeight() * frameRate) / (normalSize.getWidth() *normalSize.getHeight() * 20);
        float bit = 1500 * multiRatio;
        if (bit < 800) {
            bit = 800;
        } else if (bit > 3000) {
            bit = 3000;
        }

        return (int)(bit);
    }

    /**
     * Uses the same scale as the recording rate but with a floor of 100. For 400 × 400 at 10 fps
     * the ratio is about 0.058, and 0.058 × 3000 gives 173.
     */
    public static int cacluteVideoBitRateGif(InnoSize encSize, float frameRate)
    {
        InnoSize normalSize = new InnoSize(1280, 720);
        float multiRatio = (encSize.getWidth() * encSize.getHeight() * frameRate) / (normalSize.getWidth() *normalSize.getHeight() * 30);
        float bit = 3000 * multiRatio;
        if (bit < 100) {
            bit = 100;
        } else if (bit > 3000) {
            bit = 3000;
        }

        return (int)(bit);
    }

    /**
     * PUSH gives 1, GIF gives 2, and every other type gives 0.
     */
    public static int getOutputType(InnoMediaTypeDef.OutType type)
    {
        int ret = 0;
        switch (type)
        {
            case PUSH:
                ret = 1;
                break;
            case GIF:
                ret = 2;
                break;
            default:
                ret = 0;
                break;
        }

        return ret;
    }

    /**
     * Stretch, fit and fill give 0, 1 and 2; any other mode leaves -1.
     */
    public static int getSrcRenderMode(InnoMediaTypeDef.VideoEncodeMode enc_mod)
    {
        int ret = -1;
        switch (enc_mod)
        {
            case ENC_STRETCH:
                ret = 0;
                break;
            case ENC_AR_FIT:
                ret = 1;
                break;
            case ENC_AR_FILL:
                ret = 2;
                break;
        }

        return ret;
    }

    /**
     * Stretch gives 0 and fit gives 1; any other mode gives 2.
     */
    public static int getRenderMode(InnoMediaTypeDef.RenderMode mode)
    {
        int ret = 1;
        switch (mode)
        {
            case STRETCH:
                ret = 0;
                break;
            case PRESERVE_AR_FIT:
                ret = 1;
                break;
            default:
                ret = 2;
                break;
        }

        return ret;
    }


    /**
     * Portrait gives 0 and landscape gives 1; other values keep 0.
     */
    public static int getRenderRation(InnoMediaTypeDef.RenderRotation rotation)
    {
        int ret = 0;
        switch (rotation)
        {
            case PORTRAIT:
                ret = 0;
                break;
            case LANDSCAPE:
                ret = 1;
                break;
        }

        return ret;
    }

    /**
     * Stretch gives 0 and fill gives 2; unlike getSrcRenderMode, every other mode, fit included,
     * gives 1 rather than -1.
     */
    public static int getEncodeMode(InnoMediaTypeDef.VideoEncodeMode enc_mod)
    {
        int ret = 2;
        switch (enc_mod)
        {
            case ENC_STRETCH:
                ret = 0;
                break;
            case ENC_AR_FILL:
                ret = 2;
                break;
            default:
                ret = 1;
                break;
        }

        return ret;
    }


    /**
     * Returns the number in the constant's name; unlisted values keep 64.
     */
    public static int getAudioEncodeBitRate(InnoMediaTypeDef.AEncodeBitRate bitRate) {
        int rate = 64;
        switch (bitRate) {
            case BR_64K:
                rate = 64;
                break;
            case BR_128K:
                rate = 128;
                break;
            case BR_256K:
                rate = 256;
                break;
        }
        return rate;
    }


    /**
     * Only Stereo gives 2; every other channel setting gives 1.
     */
    public static int getAudioEncodeChannel(InnoMediaTypeDef.AEncodeChannel channel) {
        int ch = 1;
        switch (channel) {
            case Stereo:
                ch = 2;
                break;
        }
        return ch;
    }


    /**
     * Returns the rate in hertz for each listed constant; unlisted values keep 44100.
     */
    public static int getAudioEncodeSampleRate(InnoMediaTypeDef.AEncodeSampleRate sampleRate) {
        int rate = 44100;
        switch (sampleRate) {
            case SR_16K:
                rate = 16000;
                break;
            case SR_32K:
                rate = 32000;
                break;
            case SR_44_1K:
                rate = 44100;
                break;
            case SR_48K:
                rate = 48000;
                break;
        }
        return rate;
    }

    /**
     * Maps each value to the encoder type of the same name; null or any other value falls back to
     * simple fast.
     */
    public static GifEncoderCore2.EncodingType getGifEncodeType(InnoMediaTypeDef.GifEncodeType t) {
        if (t == InnoMediaTypeDef.GifEncodeType.ENCODING_TYPE_FAST) {
            return GifEncoderCore2.EncodingType.ENCODING_TYPE_FAST;
        } else if (t == InnoMediaTypeDef.GifEncodeType.ENCODING_TYPE_SIMPLE_FAST) {
            return GifEncoderCore2.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
        } else if (t == InnoMediaTypeDef.GifEncodeType.ENCODING_TYPE_NORMAL_LOW_MEMORY) {
            return GifEncoderCore2.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY;
        } else if (t == InnoMediaTypeDef.GifEncodeType.ENCODING_TYPE_STABLE_HIGH_MEMORY) {
            return GifEncoderCore2.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY;
        } else {
            return GifEncoderCore2.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
        }
    }
}
