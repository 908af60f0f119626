/*
 * initSource reads the first clip's range and finds the first video track with MediaExtractor,
 * taking size, rotation and duration from its format, and starts the FFmpegRead audio reader when
 * its library loads. startExport reports the duration and runs export on a new thread, which
 * creates the SurfaceTexture on the video process context and feeds a MediaCodec decoder from the
 * extractor. For each decoded frame in range, the thread waits for onFrameAvailable, then on the
 * context latches the image, sends audio up to that frame's time and draws. cancel and destroy
 * stop the loop through a volatile flag that also wakes the frame wait.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.brinotia.media.core.demuxer.FFmpegRead;
import com.brinotia.media.core.demuxer.ReadResult;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.ExportListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;

/**
 * Exports the first clip's span of a video file: the platform decoder renders each frame into a
 * SurfaceTexture that is drawn at the export size, frame by frame as fast as the encoder takes
 * them. The sound (the video's own track mixed with the music, 44.1 kHz mono) comes from the
 * demuxer and goes out ahead of each frame.
 */
public class VideoExportInput extends BaseExportableInput implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "VideoExportInput";
    /**
     * Wait in microseconds for each codec dequeue; a timeout just goes round the loop again.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Longest wait for the SurfaceTexture to report a released frame; after it the frame is not
     * drawn.
     */
    private static final long FRAME_WAIT_MS = 500;

    private List<MediaClip> clips;
    private String path;
    /**
     * Clip span in microseconds; endUs is Long.MAX_VALUE for an open end until the track duration
     * caps it.
     */
    private long startUs;
    private long endUs;
    private MediaExtractor extractor;
    private MediaFormat videoFormat;
    private FFmpegRead reader;
    /**
     * One result object reused by every readAudio call.
     */
    private final ReadResult readResult = new ReadResult();
    /**
     * Time of the last audio frame sent, in ms relative to the clip start.
     */
    private long audioPtsMs;
    private boolean audioEnded;
    private IImageProcessAudioEncodeTarget audioTarget;
    private ExportListener exportListener;
    /**
     * Written by cancel on any thread and polled by the export loop, the frame wait and the draw
     * block.
     */
    private volatile boolean cancelled;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] transformMatrix = new float[16];
    private int matrixHandle;
    /**
     * Guards frameAvailable, which the export thread clears before releasing each output buffer
     * and onFrameAvailable sets.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    /**
     * Returns -1 for no clip, no path, an unopenable file or no video track; only the first clip
     * is used.
     */
    @Override
    public int initSource(List<MediaClip> clips, int needResizeWidth, int needResizeHeight) {
        if (clips == null || clips.isEmpty() || clips.get(0).getPath() == null) {
            return -1;
        }
        this.clips = clips;
        MediaClip clip = clips.get(0);
        path = clip.getPath();
        // Clip times are in ms: start 2000 and end 5000 give 2,000,000 and 5,000,000 us.
        // Integer.MAX_VALUE marks an open end and maps to Long.MAX_VALUE rather than being
        // multiplied.
        startUs = clip.getStartTime() * 1000L;
        endUs = clip.getEndTime() == Integer.MAX_VALUE ? Long.MAX_VALUE : clip.getEndTime() * 1000L;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + path, e);
            mediaExtractor.release();
            return -1;
        }
        // Selects only the first track whose mime starts with video/, so readSampleData returns
        // video samples alone.
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                mediaExtractor.selectTrack(i);
                videoFormat = format;
                break;
            }
        }
        if (videoFormat == null) {
            mediaExtractor.release();
            return -1;
        }
        // The extractor is kept only once a video track is found; each earlier failure releases
        // it.
        extractor = mediaExtractor;
        imageWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        imageHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            // Degrees become a quarter-turn index: 90 gives 1, 270 gives 3, and & 3 folds 360 back
            // to 0.
            curRotation = (videoFormat.getInteger(MediaFormat.KEY_ROTATION) / 90) & 3;
        }
        if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
            endUs = Math.min(endUs, videoFormat.getLong(MediaFormat.KEY_DURATION));
        }
        // Makes drawFrame recompute vertices for the new size and rotation.
        layoutDirty = true;
        try {
            reader = new FFmpegRead();
            // Audio is read as mono at 44100 Hz from the same file, with the clip volume applied
            // to the video's own track.
            reader.startRead(path, 1, 44100);
            reader.setVideoVolume(clip.getVolume());
        } catch (UnsatisfiedLinkError e) {
            // without the demuxer library the export has no sound
            Log.e(TAG, "no audio reader", e);
            reader = null;
        }
        return 0;
    }

    /**
     * Needs a successful initSource; because export releases the extractor when it ends, a second
     * call returns -1 until initSource runs again.
     */
    @Override
    public int startExport(ExportListener exportListener) {
        if (extractor == null) {
            return -1;
        }
        this.exportListener = exportListener;
        cancelled = false;
        if (exportListener != null) {
            // The span in ms: 2,000,000 to 5,000,000 us reports 3000.
            exportListener.onExportDuration((endUs - startUs) / 1000);
        }
        new Thread(this::export, "video export thread").start();
        return 0;
    }

    private void export() {
        MediaCodec decoder = null;
        try {
            // The SurfaceTexture is made on the video process context, where its GL texture lives,
            // and must exist before the decoder is configured with its surface.
            runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    createSurface();
                }
            });
            decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(videoFormat, surface, null, 0);
            decoder.start();
            // Decoding starts at the key frame before startUs; frames before startUs are decoded
            // but not shown.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!cancelled) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        long sampleTime = extractor.getSampleTime();
                        // Running out of data or reaching a sample past endUs queues an empty
                        // end-of-stream buffer; the decoder then drains and flags its last output.
                        if (size < 0 || sampleTime > endUs) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, sampleTime, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative results (timeout, format or buffer changes) are skipped.
                if (outIndex < 0) {
                    continue;
                }
                long pts = info.presentationTimeUs;
                // Only non-empty frames inside the span are shown; with startUs 2,000,000, a frame
                // at 1,960,000 from the earlier key frame is dropped.
                boolean render = info.size > 0 && pts >= startUs && pts <= endUs;
                // Cleared before the release so the wait below cannot be satisfied by an earlier
                // frame's callback.
                synchronized (frameLock) {
                    frameAvailable = false;
                }
                // Rendering to the surface is what makes the SurfaceTexture call onFrameAvailable.
                decoder.releaseOutputBuffer(outIndex, render);
                // A frame that does not arrive in time, or a cancel, is not drawn, but decoding
                // continues until the flag or end of stream.
                if (render && waitForFrame()) {
                    // Rebased to the clip start: pts 3,500,000 with startUs 2,000,000 gives
                    // 1,500,000 us, and audio is sent up to 1500 ms.
                    final long timestampUs = pts - startUs;
                    runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                        @Override
                        public void execute() {
                            if (cancelled || surfaceTexture == null) {
                                return;
                            }
                            // Must run on the context owning texture_in; latches the newest frame
                            // and the matrix matching it.
                            surfaceTexture.updateTexImage();
                            surfaceTexture.getTransformMatrix(transformMatrix);
                            encodeAudioUntil(timestampUs / 1000);
                            mCurTimestampus = timestampUs;
                            markAsDirty();
                            onDrawFrame();
                        }
                    });
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
            // Also reached after a cancel, since cancelling only ends the loop.
            ExportListener listener = exportListener;
            if (listener != null) {
                listener.onExportCompleted();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "export failed", e);
            ExportListener listener = exportListener;
            if (listener != null) {
                listener.onExportFailed(e);
            }
        } finally {
            // stop can throw if the codec is in an error state; release still runs.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException ignored) {
                }
                decoder.release();
            }
            // The extractor is single-use, so a new export needs a new initSource.
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Re-checks after each wake with a fixed deadline; returns true only if a frame arrived, and
     * false on timeout, interrupt or a cancel without a frame.
     */
    private boolean waitForFrame() {
        long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
        synchronized (frameLock) {
            while (!frameAvailable && !cancelled) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return frameAvailable;
        }
    }

    /**
     * Called by the SurfaceTexture on another thread; notifyAll wakes the export thread waiting in
     * waitForFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Pulls audio until the last sent time passes timeMs, so each frame's audio goes out before it
     * is drawn. A non-zero readAudio ends audio for the rest of the export, and empty reads and
     * samples before the clip start are skipped: with a start of 2000 ms, a sample at 1980 is
     * dropped and one at 2003 is sent at 3 ms.
     */
    private void encodeAudioUntil(long timeMs) {
        FFmpegRead audioReader = reader;
        long startMs = startUs / 1000;
        while (audioReader != null && !audioEnded && audioPtsMs <= timeMs) {
            if (audioReader.readAudio(readResult) != 0) {
                audioEnded = true;
                break;
            }
            if (readResult.getBuffer() == null || readResult.getSize() <= 0) {
                continue;
            }
            long samplePtsMs = readResult.getPts();
            if (samplePtsMs < startMs) {
                continue;
            }
            audioPtsMs = samplePtsMs - startMs;
            IImageProcessAudioEncodeTarget target = audioTarget;
            if (target != null) {
                target.encodeAudioFrame(readResult.getBuffer(), 0, readResult.getSize(), audioPtsMs);
            }
        }
    }

    private void createSurface() {
        surfaceTexture = createExternalTexture(this);
        // Identity until the first frame supplies the real transform.
        Matrix.setIdentityM(transformMatrix, 0);
        surface = new Surface(surfaceTexture);
    }

    /**
     * Recomputes vertices only when the size or layout changed, before the base class draws into
     * the framebuffer.
     */
    @Override
    protected void drawFrame() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (sizeDirty || layoutDirty) {
            updateVertices();
            sizeDirty = false;
            layoutDirty = false;
        }
        super.drawFrame();
    }

    @Override
    protected String getVertexShader() {
        return externalVertexShader();
    }

    @Override
    protected String getFragmentShader() {
        return externalFragmentShader();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looked up in the program built from the external shaders, after the base handles.
        matrixHandle = externalMatrixHandle();
    }

    @Override
    protected void passShaderValues() {
        // Uses the matrix latched with the frame in the export block.
        passExternalTextureValues(matrixHandle, transformMatrix);
    }

    /**
     * notifyAll wakes a pending waitForFrame, so the export thread sees the flag without waiting
     * out the timeout.
     */
    @Override
    public void cancel() {
        cancelled = true;
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    /**
     * Needs the audio reader; a negative result from addMusicTrack is passed on, and any other
     * result becomes 0.
     */
    @Override
    public int addMusic(String music, int start, int end) {
        if (reader == null) {
            return -1;
        }
        int result = reader.addMusicTrack(music, 0);
        reader.setMusicRange(start, end);
        return result < 0 ? result : 0;
    }

    @Override
    public void setMusicVolume(float volume) {
        if (reader != null) {
            reader.setMusicVolume(volume);
        }
    }

    @Override
    public void setAudioEncodeTarget(IImageProcessAudioEncodeTarget target) {
        this.audioTarget = target;
    }

    @Override
    public List<MediaClip> getClips() {
        return clips;
    }

    /**
     * Runs on the video process context; a running export sees the cancel and stops.
     */
    @Override
    public void destroy() {
        // The draw block checks cancelled, so after this runs on the context, no later block
        // updates the texture being released.
        cancel();
        super.destroy();
        releaseExternalTexture(surface, surfaceTexture);
        surface = null;
        surfaceTexture = null;
        // Once null, setMusicVolume does nothing and addMusic returns -1.
        if (reader != null) {
            reader.stopRead();
            reader.release();
            reader = null;
        }
    }
}
