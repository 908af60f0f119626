package sdk.android.innshortvideo.innimageprocess.output;

/**
 * Encoder parameters. A new instance uses these defaults:
 * <ul>
 * <li>frameRate: 25</li>
 * <li>width: 720</li>
 * <li>height: 1280</li>
 * <li>bitRate: 1200</li>
 * <li>iFrameInterval: 1</li>
 * <li>audioBufferSize: 64</li>
 * <li>audioChannels: 1</li>
 * <li>sampleRate: 44100</li>
 * <li>bitsPerSample: 16</li>
 * </ul>
 */
public class EncoderConfig {
    /**
     * The width of render frame, default: 720.
     */
    public int width;

    /**
     * The height of render frame, default: 1280.
     */
    public int height;

    /**
     * The bit-rate of video, default: 1200.
     */
    public int bitRate;

    /**
     * The frame rate of video, default: 25.
     */
    public float frameRate;

    /**
     * The I-frame interval, default: 1.
     */
    public int iFrameInterval;

    /**
     * The audio buffer size, default: 64.
     */
    public int audioBufferSize;

    /**
     * The number of audio channels, default: 1.
     */
    public int audioChannels;

    /**
     * The sampling rate is the number of samples per second,
     * default: 44100.
     */
    public int sampleRate;

    /**
     * Bits per audio sample, default: 16.
     */
    public int bitsPerSample;

    /**
     * Defaults to 2.0, which the list above omits. rotation defaults to 0.
     */
    public float scale;

    public int rotation;

    /**
     * All fields are public and mutable. Callers override the defaults after construction.
     */
    public EncoderConfig() { resetDefaults(); }

    /**
     * Every field is assigned here, so a new instance never carries Java's zero defaults.
     */
    private void resetDefaults() {
        scale = 2.0f;
        bitRate = 1200;
        frameRate = 25;
        width = 720;
        height = 1280;
        iFrameInterval = 1;
        audioBufferSize = 64;
        audioChannels = 1;
        sampleRate = 44100;
        bitsPerSample = 16;
        rotation = 0;
    }
}
