package com.brinotia.media.core.base;

/**
 * Post-processing of 16-bit little-endian PCM before it is encoded: a first-order high-pass that
 * removes DC offset and rumble below about 80 Hz, then a soft limiter that keeps peaks under full
 * scale. The output has as many samples as the input.
 */
public class AudioProcess {

    private static final float CUTOFF_HZ = 80f;
    private static final float LIMIT = 0.9f * 32767f;

    private final float mAlpha;
    private float mLastInput;
    private float mLastOutput;

    public AudioProcess(int sampleRate) {
        float rc = (float) (1.0 / (2 * Math.PI * CUTOFF_HZ));
        float dt = 1.0f / (sampleRate > 0 ? sampleRate : 44100);
        mAlpha = rc / (rc + dt);
    }

    public byte[] process(byte[] pcm) {
        if (pcm == null) {
            return null;
        }
        byte[] out = new byte[pcm.length];
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            float x = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            float y = mAlpha * (mLastOutput + x - mLastInput);
            mLastInput = x;
            mLastOutput = y;
            float limited = y;
            float magnitude = Math.abs(y);
            if (magnitude > LIMIT) {
                // compress what is above the knee into the remaining headroom
                float over = (magnitude - LIMIT) / (32767f - LIMIT);
                float compressed = LIMIT + (32767f - LIMIT) * (over / (1f + over));
                limited = Math.signum(y) * compressed;
            }
            int sample = Math.round(limited);
            out[i] = (byte) sample;
            out[i + 1] = (byte) (sample >> 8);
        }
        if ((pcm.length & 1) != 0) {
            out[pcm.length - 1] = pcm[pcm.length - 1];
        }
        return out;
    }

    public void release() {
        mLastInput = 0;
        mLastOutput = 0;
    }
}
