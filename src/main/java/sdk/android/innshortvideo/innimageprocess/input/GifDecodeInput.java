/*
 * Plays a GIF clip as a looping video source. A background thread decodes frames through
 * GifDecoder and paces each one against wall-clock time using its presentation timestamp. It then
 * posts a draw onto the video processing context, which uploads the latest frame into a GL texture
 * before the base class renders it. The decode thread and the GL side share the most recent frame
 * under infoLock, while pauseLock guards the paused and running flags and is waited on during a
 * pause. init sets up the decoder and source size that start's thread relies on, and destroy stops
 * the thread, joins it and then releases the decoder.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.opengl.GLES20;
import android.util.Log;

import com.brinotia.media.core.decode.GifDecoder;
import com.brinotia.media.core.decode.GifInfo;

import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.PlayerProgressListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

public class GifDecodeInput extends MusicSource {

    private MediaClip clip;
    private PlayerProgressListener progressListener;
    private GifDecoder gifDecoder;
    private Thread decodeThread;
    private boolean paused;
    private boolean running;
    /**
     * Guards paused and running between the caller and the decode thread; start replaces it with a
     * new object each time.
     */
    private Object pauseLock = new Object();
    private GifInfo gifInfo;
    /**
     * Guards gifInfo, which the decode thread replaces and uploadFrame reads on the GL side.
     */
    private Object infoLock = new Object();
    private boolean textureCreated = false;

    @Override
    public int start() {
        // A second start while running returns -1 without spawning another decode thread.
        if (running) {
            return -1;
        }
        super.start();
        running = true;
        // The new lock is created before the thread starts, so the thread waits on the same object
        // that later pause and resume calls synchronize on.
        pauseLock = new Object();

        decodeThread = new Thread(decodeRunnable, "gif decode thread");
        decodeThread.start();
        return 0;
    }

    @Override
    public void pause() {
        super.pause();

        synchronized (pauseLock) {
            paused = true;
        }
    }

    @Override
    public void update(List<MediaClip> clips) {

    }

    @Override
    public void resume() {
        // Before start there is no decode thread to wake, so resume does nothing.
        if (!running) {
            return;
        }
        super.resume();

        synchronized (pauseLock) {
            paused = false;
            // The woken thread rewound the decoder before waiting and resets its clock after
            // waking, so playback restarts at the first frame.
            pauseLock.notifyAll();
        }

    }

    @Override
    public void setPlayerProgressListener(PlayerProgressListener progressListener) {
    }

    @Override
    protected void drawFrame() {
        if (!running) {
            return;
        }

        if (!textureCreated) {
            createTexture();
        }

        // fitRenderSize(0, 0) is asked to derive an output size; if width or height is still zero,
        // nothing is uploaded or drawn on this call.
        if (getWidth() == 0 || getHeight() == 0) {
            fitRenderSize(0, 0);
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
        }

        uploadFrame();
        markAsDirty();

        // Vertices are rebuilt only after one of the three flags was raised, for example
        // sizeChanged set by init; all three are then cleared together.
        if (sizeChangedFlag
                || renderModeChanged
                || sizeChanged) {
            updateRenderVertices();
            renderModeChanged = false;
            sizeChangedFlag = false;
            sizeChanged = false;
        }

        super.drawFrame();
    }

    @Override
    public int init(List<MediaClip> clips) {
        // Only the first clip is played, so the list must hold at least one clip.
        clip = clips.get(0);
        // The decoder is created once; later calls keep the first clip's decoder and size and
        // return 0.
        if (gifDecoder == null) {
            gifDecoder = new GifDecoder();
            GifInfo info = gifDecoder.init(clip.getPath());
            // A null info means the path could not be decoded, reported as -1 before any size is
            // set.
            if (info == null) {
                return -1;
            }

            sourceWidth = info.getWidth();
            sourceHeight = info.getHeight();

            sizeChanged = true;
        }

        return 0;
    }

    // Decodes frames and paces them against wall-clock time, polling every 25 ms.
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // A negative pts means no frame is pending, so the next pass decodes one.
            long pts = -1000;
            long stTime = System.currentTimeMillis();
            while (running) {
                long curTime = System.currentTimeMillis();
                synchronized (pauseLock) {
                    // While paused, the decoder is rewound and the thread blocks; after waking,
                    // the clock and pts restart so the first frame is due immediately.
                    if (paused && running) {
                        gifDecoder.reset2Begin();
                        try {
                            pauseLock.wait();
                            stTime = System.currentTimeMillis();
                            pts = -1000;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (pts < 0) {
                    GifInfo info = new GifInfo(sourceWidth, sourceHeight);
                    int retCode = gifDecoder.decodeFrame(info);
                    // decodeFrame results: -1 ends the thread, 1 rewinds the decoder and restarts
                    // the clock so the GIF loops, 2 tries again, and any other value means info
                    // now holds a frame.
                    if (retCode == -1) {
                        break;
                    } else if (retCode == 1) {
                        gifDecoder.reset2Begin();
                        stTime = System.currentTimeMillis();
                        pts = -1000;
                        continue;
                    } else if (retCode == 2) {
                        continue;
                    }

                    // Publishing under infoLock lets uploadFrame read the frame and its PTS as one
                    // pair.
                    synchronized (infoLock) {
                        gifInfo = info;
                        pts = gifInfo.getPTS();
                    }
                }

                // Time left until the frame is due, counted from stTime: with pts 400 and 300 ms
                // elapsed, sleepTime is 100, so the thread sleeps 25 ms and checks again; at 25 or
                // less the frame is drawn.
                long sleepTime = pts - (curTime - stTime);

                if (sleepTime > 25) {
                    try {
                        Log.e("GLMediaEditor", "need sleep time:" + sleepTime);
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                PlayerProgressListener progressListener = GifDecodeInput.this.progressListener;

                Log.e("GLMediaEditor", "need render, timeStamp:" + gifInfo.getPTS());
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

                // Setting -1 makes the next pass decode the following frame, whose PTS is again
                // measured from the same stTime.
                pts = -1;
            }
        }
    };

    /**
     * Copies the latest RGBA pixels, sized sourceWidth by sourceHeight, into texture_in and
     * converts the frame's millisecond PTS to microseconds, for example 400 becomes 400000.
     */
    private void uploadFrame() {
        synchronized (infoLock) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, sourceWidth, sourceHeight,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(gifInfo.getFrame()));
            mCurTimestampus = gifInfo.getPTS() * 1000;
        }
    }

    /**
     * Deletes any earlier input texture and makes a new one with linear filtering and edge
     * clamping; the GL calls need the render context, so it runs from drawFrame.
     */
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
        // Setting paused first makes any draw block still queued return without rendering.
        pause();
        // Wake the decode thread if it is waiting while paused, so join() can return.
        synchronized (pauseLock) {
            running = false;
            pauseLock.notifyAll();
        }

        super.destroy();
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
        }

        try {
            if (decodeThread != null) {
                // Joining before release keeps the decoder from being freed while the thread may
                // still be decoding.
                decodeThread.join();
            }
            if (gifDecoder != null) {
                gifDecoder.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
