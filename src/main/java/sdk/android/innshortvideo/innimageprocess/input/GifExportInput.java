/*
 * Exports a GIF clip frame by frame without waiting out the GIF's delays. A dedicated thread pulls
 * bitmaps from a GifImageIterator, adds each frame's delay to a running timestamp and
 * synchronously runs a draw on the video processing context. Each draw first feeds the audio
 * encode target with decoded music up to that timestamp, then uploads the bitmap into a GL texture
 * and renders it. initSource must succeed before startExport, which reports the summed clip
 * duration, starts the thread and later gets onExportCompleted once the iterator runs out.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.brinotia.media.core.decode.GifDecoder2;
import com.brinotia.media.core.decode.GifImage;
import com.brinotia.media.core.decode.GifImageIterator;
import com.brinotia.media.core.demuxer.MusicDecoder;
import com.brinotia.media.core.demuxer.ReadResult;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.ExportListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;

public class GifExportInput extends BaseExportableInput {

    private List<MediaClip> clips;
    private MediaClip clip;
    private ExportListener exportListener;
    private GifDecoder2 gifDecoder;
    private GifImageIterator iterator;
    private Thread exportThread;
    private GifImage currentImage;
    private boolean textureCreated = false;
    /**
     * Sum of the delays of all frames taken so far in ms, so the first frame is already stamped
     * with its own delay.
     */
    private long timestampMs = 0;
    private IImageProcessAudioEncodeTarget audioTarget;
    private boolean cancelled;
    /**
     * PTS of the last encoded audio buffer; drawFrame keeps encoding while it has not passed
     * timestampMs.
     */
    private long audioPtsUs;
    private boolean audioEnded;
    private final ReadResult readResult = new ReadResult();
    private MusicDecoder audioDecoder;
    /**
     * Accumulated nanoseconds spent taking frames from the iterator and in the synchronous draw,
     * logged once when the export ends.
     */
    private long decodeTimeNs = 0;
    private long encodeTimeNs = 0;

    @Override
    public void destroy() {
        super.destroy();
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
        }

        try {
            // The export thread is joined before the iterator it reads from is closed.
            exportThread.join();
            iterator.close();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawFrame() {
        if (!textureCreated) {
            createTexture();
        }

        // Without an output size, neither audio nor video is encoded for this frame.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // Encode audio up to the current video timestamp.
        while (audioPtsUs <= timestampMs && !audioEnded) {
            // The decoder and target are copied into locals so each pass uses one consistent
            // reference.
            MusicDecoder audioDecoder = this.audioDecoder;
            if (audioDecoder == null) {
                break;
            }
            // A non-zero result (end of the music, or no decoder) ends the audio; the loop would
            // otherwise never leave.
            int decoded = audioDecoder.decode(readResult);
            audioEnded = decoded != 0;
            // With 0 the buffer holds samples; a null buffer, or no target, leaves audioPtsUs
            // unchanged, so the loop decodes again.
            if (decoded == 0
                    && readResult.getBuffer() != null) {
                IImageProcessAudioEncodeTarget audioTarget = this.audioTarget;
                if (audioTarget != null) {
                    audioTarget.encodeAudioFrame(readResult.getBuffer(), 0, readResult.getSize(),
                            readResult.getPts());
                    audioPtsUs = readResult.getPts();
                }
            }
        }

        uploadFrame();
        markAsDirty();

        // Vertices are rebuilt once after a size or layout flag is raised, then both flags are
        // cleared.
        if (sizeDirty
                || layoutDirty) {
            updateVertices();
            sizeDirty = false;
            layoutDirty = false;
        }

        super.drawFrame();
    }

    private Runnable exportRunnable = new Runnable() {

        @Override
        public void run() {
            long curTimeNs;
            long stTimeNs;
            // Each pass recycles the previous bitmap, takes the next one, advances the timestamp
            // and blocks until its draw has finished.
            while (true) {
                stTimeNs = System.nanoTime();

                // The previous bitmap is released only after its synchronous draw has returned, so
                // the upload never receives a recycled bitmap.
                if (currentImage != null && currentImage.bitmap != null && !currentImage.bitmap.isRecycled()) {
                    currentImage.bitmap.recycle();
                    currentImage.bitmap = null;
                }

                if (!iterator.hasNext()) {
                    break;
                }

                currentImage = iterator.next();
                // For example, frames with delays of 100, 100 and 50 ms are stamped 100, 200 and
                // 250.
                timestampMs += currentImage.delayMs;

                curTimeNs = System.nanoTime();
                decodeTimeNs += (curTimeNs - stTimeNs);

                Log.d("GLRenderer", "need render, timeStamp:" + timestampMs);
                // Waiting for the draw paces the export by rendering and encoding speed; after
                // cancel the draw is skipped but frames are still taken until the iterator ends.
                runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                    @Override
                    public void execute() {
                        if (cancelled) {
                            return;
                        }
                        onDrawFrame();
                    }
                });

                // The time from the end of decoding to the draw's return counts as encode time.
                stTimeNs = curTimeNs;
                curTimeNs = System.nanoTime();
                encodeTimeNs += (curTimeNs - stTimeNs);
            }

            iterator.close();
            Log.e("GLRenderer", "total dec time:" + decodeTimeNs / 1000000 + ", total enc time:" + encodeTimeNs / 1000000);

            ExportListener exportListener = GifExportInput.this.exportListener;
            if (null != exportListener) {
                // Completion is reported from the export thread, including after cancel.
                exportListener.onExportCompleted();
            }
        }
    };

    private void createTexture() {
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        texture_in = textures[0];
    }

    private void uploadFrame() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        // GLUtils.texImage2D takes the size and format from the bitmap; the timestamp is converted
        // to microseconds, for example 250 ms becomes 250000.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, currentImage.bitmap, 0);
        mCurTimestampus = timestampMs * 1000;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public int addMusic(String music, int start, int end) {
        // The decoder is created on first use and reused, so later calls add to the same
        // MusicDecoder and return its result unchanged.
        if (audioDecoder == null) {
            audioDecoder = new MusicDecoder();
        }
        return audioDecoder.addMusic(music, start, end, 44100, 1);
    }

    @Override
    public void setMusicVolume(float volume) {
        if (audioDecoder != null) {
            audioDecoder.setMusicVolume(volume);
        }
    }

    @Override
    public int initSource(List<MediaClip> clips, int needResizeWidth, int needResizeHeight) {
        // A null or empty clip list is rejected with -1.
        if (null == clips || clips.isEmpty()) {
            return -1;
        }

        this.clips = clips;
        clip = clips.get(0);

        // Only the first clip is decoded, and the decoder is built once; later calls replace clips
        // and clip but keep the first decoder and size.
        if (gifDecoder == null) {
            gifDecoder = new GifDecoder2();
            iterator = gifDecoder.loadUsingIterator(clip.getPath());
            if (iterator == null) {
                return -1;
            }

            imageWidth = gifDecoder.width();
            imageHeight = gifDecoder.height();

            // Every GIF gets rotation code 2 with mirroring.
            curRotation = 2;
            mirror = true;
        }

        return 0;
    }

    @Override
    public int startExport(ExportListener exportListener) {
        // Returns -1 unless initSource has stored a clip.
        if (null == clip) {
            return -1;
        }

        this.exportListener = exportListener;

        if (null != this.exportListener) {
            // The reported duration sums every clip, e.g. 3000 and 2000 give 5000. It runs before
            // the export thread starts.
            int totalDuration = 0;
            // The reported duration sums every clip, for example 3000 and 2000 give 5000, even
            // though only the first clip is decoded.
            for (MediaClip clip : clips) {
                totalDuration += clip.getDuration();
            }
            this.exportListener.onExportDuration(totalDuration);
        }

        exportThread = new Thread(exportRunnable, "gif export thread");
        exportThread.start();

        return 0;
    }

    @Override
    public void setAudioEncodeTarget(IImageProcessAudioEncodeTarget target) {
        this.audioTarget = target;
    }

    @Override
    public List<MediaClip> getClips() {
        return clips;
    }
}
