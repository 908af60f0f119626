/*
 * Renders a photo album frame by frame for export and feeds the matching music to the audio
 * encoder. An export thread steps album time in 40 ms frames and uses GLAlbum's timing helpers to
 * find the clip for each step. It hands a new bitmap over through pendingBitmap only when the clip
 * changes. For each step it blocks on the video process context until drawFrame has uploaded any
 * pending bitmap, encoded music up to that time and drawn the frame, so the render and encode path
 * sets the pace.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.brinotia.media.core.demuxer.MusicDecoder;
import com.brinotia.media.core.demuxer.ReadResult;

import java.util.List;

import sdk.android.innshortvideo.innimageprocess.gl.TextureLoader;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.ExportListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessAudioEncodeTarget;

/**
 * Exports a photo album on the same timeline as GLAlbum plays it: one frame every 40 ms of album
 * time, drawn as fast as the encoder takes them, with the music decoded alongside (and started
 * over when it ends before the album).
 */
public class AlbumExportInput extends BaseExportableInput {
    private static final int FRAME_INTERVAL_MS = 40;
    /** What MusicDecoder.decode returns once the music has no more frames. */
    private static final int DECODE_END = -541478725;

    private List<MediaClip> clips;
    private ExportListener exportListener;
    private Thread exportThread;
    private volatile boolean cancelled;
    private IImageProcessAudioEncodeTarget audioTarget;
    private MusicDecoder audioDecoder;
    private final ReadResult readResult = new ReadResult();
    /**
     * Start and end given to addMusic, kept so the decoder's range can be set again each time the
     * music starts over.
     */
    private int musicStart;
    private int musicEnd;
    /**
     * Album time at which the current pass of the music began; it is added to the decoder's pts so
     * looped audio keeps counting up.
     */
    private long musicLoopOffset;
    /**
     * Album-time stamp of the last audio packet encoded; audio is decoded until this passes the
     * frame being drawn.
     */
    private long audioPtsMs;
    private boolean audioEnded;
    private long timestampMs;
    /**
     * Picture of the clip that has just begun, handed from the export thread to drawFrame under
     * this object's lock; null once taken.
     */
    private Bitmap pendingBitmap;
    /**
     * True when the export thread decoded the bitmap itself and so must recycle it; a bitmap
     * carried by the clip is never recycled here.
     */
    private boolean pendingOwned;

    @Override
    public int initSource(List<MediaClip> clips, int needResizeWidth, int needResizeHeight) {
        if (clips == null || clips.isEmpty()) {
            return -1;
        }
        this.clips = clips;
        return 0;
    }

    @Override
    public int startExport(ExportListener exportListener) {
        // Null only when initSource never succeeded; setExportListener turns the -1 into
        // onExportFailed.
        if (clips == null) {
            return -1;
        }
        this.exportListener = exportListener;
        cancelled = false;
        if (exportListener != null) {
            exportListener.onExportDuration(GLAlbum.totalDuration(clips));
        }
        // The export runs on its own thread because it blocks on the video queue for every frame.
        exportThread = new Thread(this::export, "album export thread");
        exportThread.start();
        return 0;
    }

    private void export() {
        long total = GLAlbum.totalDuration(clips);
        int currentIndex = -1;
        // Example: clips of 2000 ms and an open-ended one give a total of 5000, so frames are
        // drawn at t = 0, 40, ..., 4960, which is 125 frames; t stays below the total, so clipAt
        // returns a valid index for this list.
        for (long t = 0; t < total && !cancelled; t += FRAME_INTERVAL_MS) {
            int index = GLAlbum.clipAt(clips, t);
            if (index != currentIndex) {
                MediaClip clip = clips.get(index);
                // A clip's own bitmap is used as is; otherwise the file is decoded at full size,
                // with no downsampling.
                Bitmap bitmap = clip.getBitmap() != null ? clip.getBitmap() : BitmapFactory.decodeFile(clip.getPath());
                synchronized (this) {
                    // A bitmap drawFrame has not taken yet is replaced, and recycled if it was
                    // decoded here.
                    if (pendingBitmap != null && pendingOwned) {
                        pendingBitmap.recycle();
                    }
                    pendingBitmap = bitmap;
                    pendingOwned = clip.getBitmap() == null;
                }
                currentIndex = index;
            }
            // Read by drawFrame on the video context; the synchronous run below finishes before
            // the next step changes it.
            timestampMs = t;
            // Blocks until the frame is drawn, which ties the loop's speed to rendering and
            // encoding.
            runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    if (!cancelled) {
                        onDrawFrame();
                    }
                }
            });
        }
        // Reached after a cancel too; recycles a decoded bitmap that no frame took.
        synchronized (this) {
            if (pendingBitmap != null && pendingOwned) {
                pendingBitmap.recycle();
            }
            pendingBitmap = null;
        }
        ExportListener listener = exportListener;
        if (listener != null) {
            listener.onExportCompleted();
        }
    }

    @Override
    protected void drawFrame() {
        Bitmap upload;
        boolean owned;
        // Takes the bitmap atomically so the export thread cannot recycle or replace it during the
        // upload.
        synchronized (this) {
            upload = pendingBitmap;
            owned = pendingOwned;
            pendingBitmap = null;
        }
        if (upload != null) {
            if (texture_in != 0) {
                // The previous clip's texture is freed before the new one is made, so one album
                // texture is held at a time.
                GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            }
            texture_in = TextureLoader.loadTexture(upload);
            imageWidth = upload.getWidth();
            imageHeight = upload.getHeight();
            // Same orientation settings GLAlbum applies to its uploads; layoutDirty makes
            // updateVertices fit the new picture's size.
            curRotation = 2;
            mirror = true;
            layoutDirty = true;
            if (owned) {
                // Safe to recycle only after texImage2D has copied the pixels into the texture.
                upload.recycle();
            }
        }
        // Nothing is drawn until an export size is set and a texture exists, and no audio is
        // encoded for such a step either.
        if (getWidth() == 0 || getHeight() == 0 || texture_in == 0) {
            return;
        }
        encodeAudioUntil(timestampMs);
        if (sizeDirty || layoutDirty) {
            updateVertices();
            sizeDirty = false;
            layoutDirty = false;
        }
        // Album milliseconds become the frame's microsecond timestamp, e.g. t = 120 gives 120000.
        mCurTimestampus = timestampMs * 1000;
        markAsDirty();
        super.drawFrame();
    }

    private void encodeAudioUntil(long timeMs) {
        MusicDecoder decoder = audioDecoder;
        // Decodes until a packet is stamped past timeMs, so audio runs at most one packet ahead of
        // video; for the frame at 80 ms, packets are encoded until one lands after 80.
        while (decoder != null && !audioEnded && audioPtsMs <= timeMs) {
            int result = decoder.decode(readResult);
            if (result == DECODE_END) {
                // the music is shorter than the album: it starts over
                musicLoopOffset = audioPtsMs;
                // Example: if the last packet was at 9980 ms and the restarted music reports pts
                // 20, that packet is stamped 10000.
                decoder.setTimeRange(musicStart, musicEnd);
                decoder.seek(musicStart);
                // A failed first decode after the seek ends the audio for the rest of the export.
                if (decoder.decode(readResult) != 0) {
                    audioEnded = true;
                    break;
                }
            } else if (result != 0) {
                audioEnded = true;
                break;
            }
            // An empty read leaves audioPtsMs unchanged, so the loop simply decodes again.
            if (readResult.getBuffer() == null || readResult.getSize() <= 0) {
                continue;
            }
            audioPtsMs = readResult.getPts() + musicLoopOffset;
            IImageProcessAudioEncodeTarget target = audioTarget;
            if (target != null) {
                target.encodeAudioFrame(readResult.getBuffer(), 0, readResult.getSize(), audioPtsMs);
            }
        }
    }

    @Override
    public void cancel() {
        // Checked by the export loop between frames and inside each queued draw.
        cancelled = true;
    }

    @Override
    public int addMusic(String music, int start, int end) {
        if (audioDecoder == null) {
            // One decoder per input; later calls reuse it with the new music and range.
            audioDecoder = new MusicDecoder();
        }
        musicStart = start;
        musicEnd = end;
        return audioDecoder.addMusic(music, start, end, 44100, 1);
    }

    @Override
    public void setMusicVolume(float volume) {
        if (audioDecoder != null) {
            audioDecoder.setMusicVolume(volume);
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
     * Runs on the video process context; the export thread's frames, queued behind it, see the
     * cancel and draw nothing.
     */
    @Override
    public void destroy() {
        cancelled = true;
        super.destroy();
        // Runs on the GL context, where the album texture belongs.
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }
    }
}
