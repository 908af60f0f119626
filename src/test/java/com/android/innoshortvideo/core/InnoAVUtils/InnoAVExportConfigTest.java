/*
 * Checks how InnoAVExportConfig turns a preset into MediaCoreExportSetting and EncoderConfig
 * values. Each test builds a config from a preset, may change the frame rate, output type or GIF
 * type, and reads the settings again. The change made by setFrameRate shows the settings are
 * worked out when asked for, not fixed by the constructor.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import static org.junit.Assert.assertEquals;

import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.brinotia.media.core.MediaCoreExportSetting;
import com.brinotia.media.core.encode.GifEncoderCore2;

import org.junit.Test;

import sdk.android.innshortvideo.innimageprocess.output.EncoderConfig;

public class InnoAVExportConfigTest {

    @Test
    public void presetsChooseSizeBitrateAndEncoder() {
        InnoAVExportConfig file = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
        // 544 is the next multiple of 16 above 540.
        assertEquals(544f, file.getVideoWidth(), 0f);
        assertEquals(960f, file.getVideoHeight(), 0f);
        MediaCoreExportSetting fileSetting = file.getMediaCoreExportSetting();
        assertEquals(1406, fileSetting.mVideoBitRate);
        assertEquals(0, fileSetting.mEncoderType);
        assertEquals(0, fileSetting.mOutputType);
        assertEquals(1, fileSetting.mEncodeMode);
        assertEquals(128, fileSetting.mAudioBitRate);

        // album presets use the album formula and its floor of 600
        assertEquals(600, new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_360P_ALBUM)
                .getMediaCoreExportSetting().mVideoBitRate);
        assertEquals(2666, new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_720P_PUSHER)
                .getMediaCoreExportSetting().mVideoBitRate);

        file.setFrameRate(15);
        // Matches 1406 scaled from the default 25 fps to 15: 1406 × 15 / 25 = 843.6, kept as 843.
        assertEquals(843, file.getMediaCoreExportSetting().mVideoBitRate);
    }

    @Test
    public void gifExportIsSoftwareFillWithTheChosenGifType() {
        InnoAVExportConfig gif = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_400_400_GIF);
        gif.setOutType(InnoMediaTypeDef.OutType.GIF);
        MediaCoreExportSetting setting = gif.getMediaCoreExportSetting();
        assertEquals(800, setting.mVideoBitRate);
        assertEquals(1, setting.mEncoderType);
        assertEquals(2, setting.mEncodeMode);
        assertEquals(2, setting.mOutputType);
        assertEquals(10f, setting.mVideoFps, 0f);
        // SIMPLE_FAST is what comes back before a GIF type is chosen.
        assertEquals(GifEncoderCore2.EncodingType.ENCODING_TYPE_SIMPLE_FAST, setting.mGifEncodeType);

        gif.setGifEncodeType(InnoMediaTypeDef.GifEncodeType.ENCODING_TYPE_STABLE_HIGH_MEMORY);
        // The InnoMediaTypeDef type is carried over to the GifEncoderCore2 type of the same name.
        assertEquals(GifEncoderCore2.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY,
                gif.getMediaCoreExportSetting().mGifEncodeType);
    }

    @Test
    public void encoderConfigCarriesWhatTheWritersRead() {
        InnoAVExportConfig config = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
        config.setOutType(InnoMediaTypeDef.OutType.PUSH);
        EncoderConfig encoder = config.getMediaEncodeSetting();
        assertEquals(544, encoder.width);
        // Width and bit rate match those in the MediaCoreExportSetting for the same preset.
        assertEquals(1406, encoder.bitRate);
        // 25 fps, the rate the 843 above was scaled from.
        assertEquals(25f, encoder.frameRate, 0f);
        // 44100 Hz mono audio.
        assertEquals(44100, encoder.sampleRate);
        assertEquals(1, encoder.audioChannels);
        // the writers read the audio bit rate, gop, output type and encode mode from these fields
        assertEquals(128, encoder.audioBufferSize);
        assertEquals(2f, encoder.scale, 0f);
        assertEquals(1, encoder.rotation);
        assertEquals(1, encoder.iFrameInterval);
    }
}
