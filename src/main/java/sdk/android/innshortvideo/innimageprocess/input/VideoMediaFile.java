/*
 * init opens the first clip in a MediaPlayer, caps the clip end at the file duration and takes the
 * video size. start creates the SurfaceTexture on the video process context, hands its surface to
 * the player, seeks to the clip start and plays. Each decoded frame calls onFrameAvailable, which
 * queues a block on the context that latches the frame, updates the timestamp and progress, loops
 * back to clipStart once the end is reached, and draws. The playing flag marks a started session:
 * loops happen only while it is set, and pause and resume leave it as is.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.listener.PlayerProgressListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

/**
 * Plays the first clip's video file into the pipeline: the platform player decodes into a
 * SurfaceTexture on the video process context, and each new frame is drawn from that external
 * texture. Playback loops over the clip's span (start to end, ms), together with the music.
 */
public class VideoMediaFile extends MusicSource implements SurfaceTexture.OnFrameAvailableListener {
    private String filePath;
    /**
     * Clip span in ms of player position; clipEnd stays Integer.MAX_VALUE for an open end unless
     * the duration caps it.
     */
    private int clipStart;
    private int clipEnd = Integer.MAX_VALUE;
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] transformMatrix = new float[16];
    private int matrixHandle;
    private PlayerProgressListener progressListener;
    /**
     * Read from the player's callbacks and the context block; written by start, update, reset and
     * releasePlayer.
     */
    private volatile boolean playing;

    {
        // Identity until the first frame's matrix is read.
        android.opengl.Matrix.setIdentityM(transformMatrix, 0);
    }

    /**
     * Returns -1 for no clip, no path or a file the player cannot prepare; a valid clip releases
     * the previous player first, so a failed open leaves none.
     */
    @Override
    public int init(List<MediaClip> clips) {
        if (clips == null || clips.isEmpty() || clips.get(0).getPath() == null) {
            return -1;
        }
        MediaClip clip = clips.get(0);
        releasePlayer();
        filePath = clip.getPath();
        clipStart = clip.getStartTime();
        clipEnd = clip.getEndTime();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "cannot open " + filePath, e);
            mediaPlayer.release();
            return -1;
        }
        int duration = mediaPlayer.getDuration();
        // End 60000 on a 42000 ms file becomes 42000; an unknown duration (0 or less) leaves it.
        if (duration > 0 && clipEnd > duration) {
            clipEnd = duration;
        }
        sourceWidth = mediaPlayer.getVideoWidth();
        sourceHeight = mediaPlayer.getVideoHeight();
        mediaPlayer.setVolume(getVolume(), getVolume());
        // Reaching the file's natural end also loops, which covers clips whose end is the file
        // end.
        mediaPlayer.setOnCompletionListener(mp -> loop());
        player = mediaPlayer;
        // Makes the next drawFrame recompute vertices for the new video size.
        sizeChanged = true;
        return 0;
    }

    /**
     * Reopens with the new clips and restarts only if it was playing; clearing playing first lets
     * start run instead of returning early.
     */
    @Override
    public void update(List<MediaClip> clips) {
        boolean wasPlaying = playing;
        if (init(clips) == 0 && wasPlaying) {
            playing = false;
            start();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setPlayerProgressListener(PlayerProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Returns -1 before a successful init and 0 without restarting if already playing.
     */
    @Override
    public int start() {
        final MediaPlayer mediaPlayer = player;
        if (mediaPlayer == null) {
            return -1;
        }
        if (playing) {
            return 0;
        }
        super.start();
        // Synchronous so the surface exists before the player gets it; the SurfaceTexture is made
        // once and reused by later players.
        runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                if (surfaceTexture == null) {
                    createSurface();
                }
                mediaPlayer.setSurface(surface);
            }
        });
        if (clipStart > 0) {
            mediaPlayer.seekTo(clipStart);
        }
        mediaPlayer.start();
        playing = true;
        return 0;
    }

    /**
     * Leaves playing set, so resume restarts only a session that start began.
     */
    @Override
    public void pause() {
        super.pause();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (player != null && playing && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Clears playing, so later frames and completion do not loop, and the next start seeks and
     * plays again.
     */
    @Override
    public void reset() {
        super.reset();
        playing = false;
        if (player != null) {
            player.seekTo(clipStart);
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        releasePlayer();
    }

    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        if (player != null) {
            player.setVolume(getVolume(), getVolume());
        }
    }

    private void releasePlayer() {
        playing = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Restarts from clipStart only while playing, then calls reSeekBGM so the music follows the
     * video.
     */
    private void loop() {
        MediaPlayer mediaPlayer = player;
        if (mediaPlayer != null && playing) {
            mediaPlayer.seekTo(clipStart);
            mediaPlayer.start();
            reSeekBGM();
        }
    }

    private void createSurface() {
        surfaceTexture = createExternalTexture(this);
        surface = new Surface(surfaceTexture);
    }

    /**
     * Queued on the context because the callback arrives on another thread and updateTexImage
     * needs texture_in's context; a player released or failing meanwhile makes the block return
     * without drawing.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                SurfaceTexture current = surfaceTexture;
                MediaPlayer mediaPlayer = player;
                if (current == null || mediaPlayer == null) {
                    return;
                }
                int position;
                try {
                    current.updateTexImage();
                    current.getTransformMatrix(transformMatrix);
                    position = mediaPlayer.getCurrentPosition();
                } catch (RuntimeException e) {
                    return;
                }
                // Relative to clipStart: position 3500 with clipStart 2000 gives 1,500,000 us, and
                // a position before the start is clamped to 0 here only.
                mCurTimestampus = (long) Math.max(0, position - clipStart) * 1000;
                updateTimeStamp(position - clipStart);
                // The end is checked on each frame; with clipEnd 5000, the first frame at or after
                // 5000 ms triggers the loop and is still drawn.
                if (position >= clipEnd) {
                    try {
                        loop();
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
                PlayerProgressListener listener = progressListener;
                if (listener != null) {
                    // Progress and total in ms from the clip start, e.g. 1500 of 3000.
                    listener.onPlayerProgress(position - clipStart, clipEnd - clipStart);
                }
                markAsDirty();
                onDrawFrame();
            }
        });
    }

    /**
     * With no size yet, fitRenderSize(0, 0) may set one; if the size is still zero, nothing is
     * drawn.
     */
    @Override
    protected void drawFrame() {
        if (getWidth() == 0 || getHeight() == 0) {
            fitRenderSize(0, 0);
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
        }
        // Any of the three flags recomputes the vertices once and clears all three.
        if (sizeChangedFlag || renderModeChanged || sizeChanged) {
            updateRenderVertices();
            sizeChangedFlag = false;
            renderModeChanged = false;
            sizeChanged = false;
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
        matrixHandle = externalMatrixHandle();
    }

    @Override
    protected void passShaderValues() {
        passExternalTextureValues(matrixHandle, transformMatrix);
    }

    /**
     * Frees the base renderer, then the decoder surface and external texture; the player itself
     * stays until release.
     */
    @Override
    public void destroy() {
        super.destroy();
        releaseExternalTexture(surface, surfaceTexture);
        surface = null;
        surfaceTexture = null;
    }
}
