/*
 * Plays a list of still pictures as a timed slideshow on the video process context. A pacing
 * thread computes the album position from a monotonic clock, picks the clip covering it, decodes
 * that picture off the GL thread, and queues a draw about every 40 ms; drawFrame turns the
 * handed-over bitmap into a texture. Pause and resume shift the start time so the position freezes
 * while paused, and reaching the end restarts the timeline and the background music. Timing and
 * hand-off state is guarded by lock; the static timing helpers are also used by AlbumExportInput.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.gl.TextureLoader;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.PlayerProgressListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

/**
 * Plays a photo album: the clips' pictures one after another, each for its clip's duration (end
 * minus start, in ms; an open-ended clip shows for DEFAULT_CLIP_MS), with the background music.
 * A pacing thread draws about 25 frames a second and starts the album over at its end.
 */
public class GLAlbum extends MusicSource {
    /** How long a picture without an end time is shown. */
    static final int DEFAULT_CLIP_MS = 3000;
    private static final int FRAME_INTERVAL_MS = 40;
    private static final int MAX_PICTURE_SIDE = 1280;

    /**
     * Replaced as a whole under lock by init and update, so pace works on one consistent list for
     * a whole step.
     */
    private List<MediaClip> clips = new ArrayList<>();
    private PlayerProgressListener progressListener;
    private final Object lock = new Object();
    private Thread pacer;
    private volatile boolean running;
    private boolean paused;
    /**
     * Clock time of album position 0; the position is now() minus this.
     */
    private long startTimeMs;
    /**
     * Clock time when the pause began; resume adds the gap since then to startTimeMs.
     */
    private long pausedAtMs;
    /**
     * Clip whose picture was last handed over; -1 makes the next step load a picture.
     */
    private int currentIndex = -1;
    private Bitmap pendingBitmap;
    private boolean pendingOwned;

    /**
     * Display time of a clip on the album's timeline.
     */
    static int clipDuration(MediaClip clip) {
        int duration = clip.getDuration();
        // Example: a clip with duration 2000 shows for 2000 ms; one whose end is
        // Integer.MAX_VALUE, or whose duration is zero or negative, shows for 3000.
        if (clip.getEndTime() == Integer.MAX_VALUE || duration <= 0) {
            return DEFAULT_CLIP_MS;
        }
        return duration;
    }

    static long totalDuration(List<MediaClip> clips) {
        long total = 0;
        for (MediaClip clip : clips) {
            total += clipDuration(clip);
        }
        return total;
    }

    /**
     * Index of the clip shown at a position of the timeline, -1 past the end.
     */
    static int clipAt(List<MediaClip> clips, long positionMs) {
        // Example: durations 2000 and 3000 map positions 0 to 1999 to index 0, 2000 to 4999 to
        // index 1, and 5000 onward to -1.
        long end = 0;
        for (int i = 0; i < clips.size(); i++) {
            end += clipDuration(clips.get(i));
            if (positionMs < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int init(List<MediaClip> clips) {
        if (clips == null || clips.isEmpty()) {
            return -1;
        }
        synchronized (lock) {
            // Copied so later changes to the caller's list do not alter the timeline during a
            // step.
            this.clips = new ArrayList<>(clips);
            currentIndex = -1;
        }
        return 0;
    }

    @Override
    public void update(List<MediaClip> clips) {
        if (clips == null || clips.isEmpty()) {
            return;
        }
        synchronized (lock) {
            this.clips = new ArrayList<>(clips);
            currentIndex = -1;
            // The new list plays from its start; pausedAtMs matches so a paused album resumes at
            // position 0.
            startTimeMs = now();
            pausedAtMs = startTimeMs;
        }
    }

    public List<MediaClip> getClips() {
        return clips;
    }

    @Override
    public void setPlayerProgressListener(PlayerProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public int start() {
        synchronized (lock) {
            if (clips.isEmpty()) {
                return -1;
            }
            if (running) {
                return 0;
            }
            running = true;
            paused = false;
            startTimeMs = now();
        }
        // The pacing thread is created after the lock is released; a concurrent second start sees
        // running already set and returns 0.
        super.start();
        pacer = new Thread(this::pace, "album pacing");
        pacer.start();
        return 0;
    }

    @Override
    public void pause() {
        super.pause();
        synchronized (lock) {
            if (!paused) {
                paused = true;
                pausedAtMs = now();
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        synchronized (lock) {
            if (paused) {
                // Example: started at clock 1000, paused at 4000 (position 3000), resumed at 9000;
                // startTimeMs becomes 6000 and the position is still 3000.
                startTimeMs += now() - pausedAtMs;
                paused = false;
                // Wakes pace, which waits on lock while paused.
                lock.notifyAll();
            }
        }
    }

    /**
     * Back to the first picture; a paused album stays paused.
     */
    @Override
    public void reset() {
        super.reset();
        synchronized (lock) {
            startTimeMs = now();
            pausedAtMs = startTimeMs;
            currentIndex = -1;
        }
    }

    @Override
    public void release() {
        Thread thread;
        synchronized (lock) {
            running = false;
            thread = pacer;
            pacer = null;
            lock.notifyAll();
        }
        // Not joined when called from the pacing thread itself, which would wait forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.release();
        // Cleared only after the pacing thread has stopped, so no bitmap can be handed over after
        // this.
        synchronized (lock) {
            if (pendingBitmap != null && pendingOwned) {
                pendingBitmap.recycle();
            }
            pendingBitmap = null;
        }
    }

    private void pace() {
        while (running) {
            long position;
            int index;
            List<MediaClip> current;
            synchronized (lock) {
                while (running && paused) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                current = clips;
                position = now() - startTimeMs;
                long total = totalDuration(current);
                if (position >= total) {
                    // the album starts over, and so does the music
                    startTimeMs = now();
                    position = 0;
                    currentIndex = -1;
                    // Runs while lock is held, so pause and resume cannot move the start time
                    // during the restart.
                    reSeekBGM();
                }
                index = clipAt(current, position);
            }
            // The lock is dropped before decoding, since a file decode can be slow and would block
            // pause and resume.
            if (index >= 0 && index != currentIndex) {
                MediaClip clip = current.get(index);
                // A failed decode hands over null, which drawFrame treats as no new picture;
                // currentIndex still advances, so that clip is not decoded again until the index
                // changes.
                Bitmap bitmap = clip.getBitmap() != null ? clip.getBitmap() : decode(clip.getPath());
                synchronized (lock) {
                    if (pendingBitmap != null && pendingOwned) {
                        pendingBitmap.recycle();
                    }
                    pendingBitmap = bitmap;
                    pendingOwned = clip.getBitmap() == null;
                    currentIndex = index;
                }
            }
            // The long position is cut to int for the base class.
            updateTimeStamp((int) position);
            PlayerProgressListener listener = progressListener;
            if (listener != null) {
                // Called on the pacing thread.
                listener.onPlayerProgress(position, totalDuration(current));
            }
            final long timestampUs = position * 1000;
            // Queued without waiting; the block checks running and paused again because it may run
            // after a pause or release.
            runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    if (!running || paused) {
                        return;
                    }
                    mCurTimestampus = timestampUs;
                    onDrawFrame();
                }
            });
            try {
                // The sleep does not count the work above, so steps are 40 ms plus that work
                // apart.
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Halves while the halved size still reaches 1280 on either side: 4000x3000 stops at
        // sample 2 (2000x1500), and 2560x1440 also stops at 2 (1280x720).
        while (bounds.outWidth / (sample * 2) >= MAX_PICTURE_SIDE || bounds.outHeight / (sample * 2) >= MAX_PICTURE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // inScaled false keeps density scaling from resizing the picture.
        options.inScaled = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void drawFrame() {
        Bitmap upload = null;
        boolean owned = false;
        // Takes the bitmap under lock so pace cannot recycle or replace it during the upload.
        synchronized (lock) {
            if (pendingBitmap != null) {
                upload = pendingBitmap;
                owned = pendingOwned;
                pendingBitmap = null;
            }
        }
        if (upload != null) {
            // Frees the previous picture's texture so only one is held.
            if (texture_in != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            }
            texture_in = TextureLoader.loadTexture(upload);
            sourceWidth = upload.getWidth();
            sourceHeight = upload.getHeight();
            if (owned) {
                // Recycled only after texImage2D has copied the pixels.
                upload.recycle();
            }
            // bitmaps are stored top row first
            curRotation = 2;
            mirror = true;
            sizeChangedFlag = true;
            markAsDirty();
        }
        // No picture uploaded yet, so there is nothing to draw.
        if (texture_in == 0) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            // With no output size yet, fitRenderSize(0, 0) is tried; the frame is skipped if the
            // size is still zero.
            fitRenderSize(0, 0);
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
        }
        // The quad is rebuilt when a new picture arrives or the render mode or size changed.
        if (sizeChangedFlag || renderModeChanged || sizeChanged) {
            updateRenderVertices();
            sizeChangedFlag = false;
            renderModeChanged = false;
            sizeChanged = false;
        }
        markAsDirty();
        super.drawFrame();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Frees the texture on the GL context that owns it.
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
        synchronized (lock) {
            // the picture is loaded again on the next frame
            currentIndex = -1;
        }
    }

    private static long now() {
        // nanoTime is monotonic, so wall-clock changes do not move the album position.
        return System.nanoTime() / 1000000L;
    }
}
