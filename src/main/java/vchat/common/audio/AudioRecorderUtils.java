/*
 * startRecording writes to cache/audio/<current millis>.m4a and stores the recorder only after
 * start() succeeds. From then on, a non-null recorder is the recording state that every method
 * checks. updateStatus polls the recorder on the main thread until release() clears it. release()
 * is shared by stop and cancel: it ends polling, stops and frees the recorder, and deletes the
 * file when stop fails. stopRecording reports to the listener only when release succeeded, and it
 * uses the shared startTime to compute the duration.
 */
package vchat.common.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.io.File;

/**
 * Records the microphone into an AAC file in the cache folder. While recording, the listener gets
 * the loudness in dB and the elapsed milliseconds ten times a second; stopping hands it the file
 * and the duration. Cancelling deletes the file and reports nothing.
 */
public class AudioRecorderUtils {
    private static final String TAG = "AudioRecorderUtils";
    private static final long UPDATE_INTERVAL = 100L;

    public interface OnAudioStatusUpdateListener {
        void onAmplitude(double amplitude, long time);

        void onRecordingFinished(String filePath, long duration);
    }

    /**
     * The handler is bound to the main looper, so onAmplitude always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private OnAudioStatusUpdateListener listener;
    private String filePath;
    private long startTime;

    private final Runnable updateStatus = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            // getMaxAmplitude gives the peak since its previous call, which covers about the last
            // 100 ms. For example, a peak of 1000 becomes 20·log10(1000) = 60 dB. A peak of 0 or 1
            // reports 0, which avoids log10(0).
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) {
                listener.onAmplitude(db, SystemClock.elapsedRealtime() - startTime);
            }
            // The listener may have stopped recording inside onAmplitude. release() has already
            // removed the callbacks by then, so without this check the poll would be posted again.
            if (recorder != null) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public void setStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        // A second start while recording is ignored, keeping the current file and start time.
        if (recorder != null) {
            return;
        }
        File dir = new File(KlCore.getContext().getCacheDir(), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        filePath = new File(dir, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "start failed", e);
            // On failure recorder stays null, so later stop or cancel calls do nothing.
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        // elapsedRealtime is monotonic, so the durations are unaffected by clock changes.
        startTime = SystemClock.elapsedRealtime();
        handler.post(updateStatus);
    }

    /**
     * Ends the recording and reports the file; nothing happens when not recording.
     */
    public void stopRecording() {
        if (release()) {
            // For example, starting at 10 000 ms and stopping at 13 500 ms reports 3500.
            long duration = SystemClock.elapsedRealtime() - startTime;
            if (listener != null) {
                listener.onRecordingFinished(filePath, duration);
            }
        }
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancelRecording() {
        if (release()) {
            // When stop failed, release() has already deleted the file and returns false, so it is
            // not deleted twice here.
            new File(filePath).delete();
        }
    }

    private boolean release() {
        if (recorder == null) {
            return false;
        }
        // Polling is removed first so that no tick reads a recorder that is being released.
        handler.removeCallbacks(updateStatus);
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop throws when nothing was recorded yet
            LogUtil.e(TAG, "stop failed", e);
            stopped = false;
        }
        // The recorder is released even after a failed stop, so it is never left allocated.
        recorder.release();
        recorder = null;
        if (!stopped) {
            new File(filePath).delete();
        }
        return stopped;
    }
}
