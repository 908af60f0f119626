/*
 * Plays a GIF clip as a looping preview source built on a bitmap iterator. A background thread
 * reads the next frame ahead, waits until its accumulated delay is due on the wall clock, swaps it
 * in as the current frame and posts a draw onto the video processing context. The draw uploads
 * that bitmap into a GL texture and hands off to the base renderer. start creates frameLock, which
 * guards pausing and which destroy also synchronizes on; uploadLock keeps the frame swap and the
 * upload from overlapping. Both pausing and reaching the last frame reopen the iterator, so
 * playback starts over from the first frame.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.brinotia.media.core.decode.GifDecoder2;
import com.brinotia.media.core.decode.GifImage;
import com.brinotia.media.core.decode.GifImageIterator;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.PlayerProgressListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

public class GifIteratorInput extends MusicSource {

    private List<MediaClip> clips;
    private MediaClip clip;
    private PlayerProgressListener progressListener;
    private GifDecoder2 gifDecoder;
    private GifImageIterator iterator;
    private Thread decodeThread;
    private boolean paused;
    private boolean running;
    /**
     * Guards paused and the thread's wait; it exists only once start has run.
     */
    private Object frameLock;
    private GifImage currentImage;
    private boolean textureCreated = false;
    /**
     * Guards currentImage and timestampMs between the decode thread and uploadFrame.
     */
    private Object uploadLock = new Object();
    /**
     * Timestamp of the current frame in ms from the clock start, the sum of delays up to and
     * including it.
     */
    private long timestampMs = 0;
    private int frameIndex = 0;
    private long elapsedTime = 0;

    @Override
    public int start() {
        // A second start while running returns -1 without spawning another thread.
        if (running)
            return -1;

        super.start();
        running = true;
        frameLock = new Object();

        decodeThread = new Thread(decodeRunnable, "gif decode thread");
        decodeThread.start();
        return 0;
    }

    @Override
    public void pause() {
        // Before start, frameLock is null, so pause and resume return early.
        if (!running)
            return;

        super.pause();
        synchronized (frameLock) {
            paused = true;
        }
    }

    @Override
    public void update(List<MediaClip> clips) {

    }

    @Override
    public void resume() {
        if (!running)
            return;

        super.resume();
        synchronized (frameLock) {
            paused = false;
            // The woken thread has already reopened the iterator, so playback resumes from the
            // first frame with the clock and timestamp reset.
            frameLock.notifyAll();
        }
    }

    @Override
    public void setPlayerProgressListener(PlayerProgressListener progressListener) {
    }

    @Override
    public int init(List<MediaClip> clips) {
        this.clips = clips;
        // Only the first clip is played, so the list must hold at least one clip.
        clip = clips.get(0);

        // The decoder and iterator are created once; later calls keep them and return 0.
        if (gifDecoder == null) {
            gifDecoder = new GifDecoder2();
            iterator = gifDecoder.loadUsingIterator(clip.getPath());
            if (iterator == null) {
                return -1;
            }

            sourceWidth = gifDecoder.width();
            sourceHeight = gifDecoder.height();
            // Every GIF gets rotation code 2 with mirroring.
            curRotation = 2;
            mirror = true;
        }
        return 0;
    }

    @Override
    protected void drawFrame() {
        if (!running)
            return;

        if (!textureCreated) {
            createTexture();
        }

        if (getWidth() == 0 || getHeight() == 0) {
            // fitRenderSize(0, 0) is asked to derive an output size; if one side is still zero,
            // this draw is skipped.
            fitRenderSize(0, 0);
            if (getWidth() == 0 || getHeight() == 0)
                return;
        }

        uploadFrame();
        markAsDirty();

        // Vertices are rebuilt only after a render mode or size flag was raised, and both are
        // cleared.
        if (renderModeChanged || sizeChangedFlag) {
            updateRenderVertices();
            renderModeChanged = false;
            sizeChangedFlag = false;
        }
        super.drawFrame();
    }

    // Decodes frames and paces them against wall-clock time, polling every 25 ms.
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // A negative pts means the next frame must be read before any timing check.
            long pts = -1000;
            long stTime = System.currentTimeMillis();
            GifImage nextImage = null;
            while (running) {
                long curTime = System.currentTimeMillis();
                synchronized (frameLock) {
                    // While paused, the iterator is reopened at the first frame before waiting;
                    // after waking, the clock and timestamp restart from zero.
                    if (paused) {
                        if (null != iterator) {
                            iterator.close();
                        }
                        iterator = gifDecoder.loadUsingIterator(clip.getPath());
                        try {
                            frameLock.wait();
                            stTime = System.currentTimeMillis();
                            pts = -1000;
                            timestampMs = 0;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // If reopening the iterator returned null, the thread ends.
                if (null == iterator) {
                    return;
                }

                if (pts < 0) {
                    // At the last frame the GIF loops: the iterator is reopened and timing
                    // restarts from zero.
                    if (!iterator.hasNext()) {
                        iterator.close();
                        iterator = gifDecoder.loadUsingIterator(clip.getPath());
                        stTime = System.currentTimeMillis();
                        pts = -1000;
                        timestampMs = 0;
                        continue;
                    }

                    // The next frame is decoded ahead and only replaces currentImage once it is due.
                    nextImage = iterator.next();
                    // The due time is the current timestamp plus the next frame's delay, so
                    // timestampMs 200 and a 100 ms delay give pts 300.
                    pts = timestampMs + nextImage.delayMs;
                }

                // With pts 300 and 260 ms elapsed, sleepTime is 40, so the thread sleeps 25 ms and
                // checks again; at 25 or less the frame is swapped in.
                long sleepTime = pts - (curTime - stTime);

                if (sleepTime > 25) {
                    try {
                        Log.d("GLMediaEditor", "need sleep time:" + sleepTime);
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Recycling and replacing under uploadLock stops uploadFrame from handing a
                // recycled bitmap to GL.
                synchronized (uploadLock) {
                    if (currentImage != null && !currentImage.bitmap.isRecycled()) {
                        currentImage.bitmap.recycle();
                    }
                    currentImage = nextImage;
                    timestampMs = pts;
                }

                PlayerProgressListener progressListener = GifIteratorInput.this.progressListener;

                Log.d("GLMediaEditor", "need render, timeStamp:" + timestampMs);
                // The draw runs later on the video processing context and is dropped if playback
                // was paused or stopped in between.
                runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                    @Override
                    public void execute() {
                        if (paused || !running) {
                            return;
                        }
                        onDrawFrame();
                    }
                });

                // Setting -1 makes the next pass read the following frame.
                pts = -1;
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

    @Override
    public void destroy() {
        // Waking a paused thread lets it reach the running check, so join can return.
        synchronized (frameLock) {
            paused = false;
            frameLock.notifyAll();
        }
        running = false;

        try {
            // The thread is joined before the iterator it reads from is closed.
            decodeThread.join();
            iterator.close();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.destroy();
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
        }
    }

    /**
     * Holds uploadLock so the bitmap cannot be recycled or replaced during the upload; the
     * timestamp is converted to microseconds, for example 300 ms becomes 300000.
     */
    private void uploadFrame() {
        synchronized (uploadLock) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, currentImage.bitmap, 0);
            mCurTimestampus = timestampMs * 1000;
        }

    }

    /**
     * Returns the list given to init, or null before init.
     */
    public List<MediaClip> getClips() {
        return clips;
    }
}
