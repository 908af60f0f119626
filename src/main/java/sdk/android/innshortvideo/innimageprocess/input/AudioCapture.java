/*
 * Captures microphone PCM on its own thread and passes each buffer to the current encode target.
 * start spawns the recording thread; stop clears the flag and joins it, so stop returns only after
 * the recorder is stopped and released. The target is volatile and read again for each buffer, so
 * it can be swapped during recording. A setup or read error ends the thread after one
 * audioCaptureError call.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;

/**
 * Records PCM from the microphone on its own thread and hands each buffer to the encode target
 * with its capture time in microseconds (counted from the first buffer by the samples read). A
 * muted capture still runs, and hands out silence. If the recorder cannot start, the target gets
 * audioCaptureError.
 */
public class AudioCapture {
    private static final String TAG = "AudioCapture";
    /**
     * Codes passed to audioCaptureError: -1 for setup failures and any runtime exception, -2 when
     * a read reports an error.
     */
    private static final int ERROR_INIT = -1;
    private static final int ERROR_READ = -2;

    private final int channelCount;
    private final int sampleRate;
    private final int bitsPerSample;
    private final boolean mute;
    private volatile IImageProcessAudioEncodeTarget target;
    private volatile boolean running;
    private Thread thread;

    public AudioCapture(int channelCount, int sampleRate, int bitsPerSample, boolean mute) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.mute = mute;
    }

    public void setEncodeTarget(IImageProcessAudioEncodeTarget target) {
        this.target = target;
    }

    public synchronized void start() {
        // running stays true after the thread ends on an error, so start does nothing until stop
        // has been called.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::record, "audio capture");
        thread.start();
    }

    public void stop() {
        Thread worker;
        synchronized (this) {
            running = false;
            worker = thread;
            thread = null;
        }
        // Joined outside the lock so callers of start are not held while the thread finishes its
        // last read.
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        // Any channel count other than 2 records mono, and any bit depth other than 8 records
        // 16-bit.
        int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // Example: stereo 16-bit gives 4 bytes per frame, so a chunk is 4096 bytes.
        int bytesPerFrame = channelCount * (bitsPerSample == 8 ? 1 : 2);
        // about 23 ms of audio per buffer, the size of one AAC frame at 44.1 kHz
        int chunk = 1024 * bytesPerFrame;
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding,
                    Math.max(minBuffer, chunk * 4));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                fail(ERROR_INIT);
                return;
            }
            recorder.startRecording();
            byte[] buffer = new byte[chunk];
            long framesRead = 0;
            IImageProcessAudioEncodeTarget current = target;
            if (current != null) {
                // Only the target set at this point is told there is an audio track.
                current.setHasAudioTrack(true);
            }
            while (running) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    fail(ERROR_READ);
                    return;
                }
                // A zero read is retried without advancing time.
                if (read == 0) {
                    continue;
                }
                if (mute) {
                    java.util.Arrays.fill(buffer, 0, read, (byte) 0);
                }
                // Counts frames delivered before this buffer: at 44100 Hz, after one full
                // 1024-frame buffer the next is stamped 1024 * 1000000 / 44100 = 23219 us.
                long timestampUs = framesRead * 1000000L / sampleRate;
                framesRead += read / bytesPerFrame;
                current = target;
                if (current != null) {
                    // The same array is refilled by the next read.
                    current.encodeAudioFrame(buffer, 0, read, timestampUs);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "audio capture failed", e);
            fail(ERROR_INIT);
        } finally {
            if (recorder != null) {
                try {
                    // stop throws IllegalStateException when recording never started, as on the
                    // init-failure path; release still runs.
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                }
                recorder.release();
            }
        }
    }

    private void fail(int code) {
        IImageProcessAudioEncodeTarget current = target;
        if (current != null) {
            current.audioCaptureError(code);
        }
    }
}
