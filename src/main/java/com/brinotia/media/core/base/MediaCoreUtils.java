/*
 * Writes a 7-byte AAC ADTS header over the start of a buffer, using index codes derived from the
 * sample rate and channel count. Unknown rates fall back to index 4 (44100 Hz), and unknown
 * channel counts fall back to 1.
 */
package com.brinotia.media.core.base;

public class MediaCoreUtils {

    public static void addADTStoPacket(byte[] aacBuffer, int rate, int channelConfig) {
        if (aacBuffer == null) {
            return;
        }
        int freqIdx = getAudioFrequencyIndex(rate);
        int audioChannelConfig = getAudioChannelConfig(channelConfig) & 3;
        // 0xFF then 0xF9 form the ADTS sync word with MPEG-2 ID and no CRC. The buffer needs at
        // least 7 bytes, and its whole length, header included, becomes the frame length.
        aacBuffer[0] = (byte) -1;
        aacBuffer[1] = (byte) -7;
        // The 64 selects the AAC LC profile; at 44100 Hz this byte is (4 << 2) + 64 = 80.
        aacBuffer[2] = (byte) ((((freqIdx << 2) + 64) + (audioChannelConfig >> 2)) & 255);
        aacBuffer[3] = (byte) (((audioChannelConfig << 6) + (aacBuffer.length >> 11)) & 255);
        // For a 371-byte buffer, byte 3 gets length bits 12-11 (0), this byte gets 46, and byte 5
        // gets (3 << 5) + 31 = 127.
        aacBuffer[4] = (byte) ((aacBuffer.length & 0x7ff) >> 3);
        aacBuffer[5] = (byte) (((aacBuffer.length & 7) << 5) + 31);
        aacBuffer[6] = (byte) -4;
    }

    public static int getAudioFrequencyIndex(int rate) {
        switch (rate) {
            case 8000:
                return 11;
            case 11025:
                return 10;
            case 12000:
                return 9;
            case 16000:
                return 8;
            case 22050:
                return 7;
            case 24000:
                return 6;
            case 32000:
                return 5;
            case 44100:
                return 4;
            case 48000:
                return 3;
            case 64000:
                return 2;
            case 88200:
                return 1;
            case 96000:
                return 0;
            case 7350:
                return 12;
            default:
                return 4;
        }
    }

    public static int getAudioChannelConfig(int channel) {
        switch (channel) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 1;
        }
    }
}
