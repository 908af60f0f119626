package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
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
    private static final String UNIFORM_MATRIX = "u_Matrix";

    private String filePath;
    private int clipStart;
    private int clipEnd = Integer.MAX_VALUE;
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] transformMatrix = new float[16];
    private int matrixHandle;
    private PlayerProgressListener progressListener;
    private volatile boolean playing;

    {
        android.opengl.Matrix.setIdentityM(transformMatrix, 0);
    }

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
        if (duration > 0 && clipEnd > duration) {
            clipEnd = duration;
        }
        sourceWidth = mediaPlayer.getVideoWidth();
        sourceHeight = mediaPlayer.getVideoHeight();
        mediaPlayer.setVolume(getVolume(), getVolume());
        mediaPlayer.setOnCompletionListener(mp -> loop());
        player = mediaPlayer;
        sizeChanged = true;
        return 0;
    }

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

    @Override
    public void reset() {
        super.reset();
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

    private void loop() {
        MediaPlayer mediaPlayer = player;
        if (mediaPlayer != null && playing) {
            mediaPlayer.seekTo(clipStart);
            mediaPlayer.start();
            reSeekBGM();
        }
    }

    private void createSurface() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        texture_in = textures[0];
        surfaceTexture = new SurfaceTexture(texture_in);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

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
                try {
                    current.updateTexImage();
                    current.getTransformMatrix(transformMatrix);
                } catch (RuntimeException e) {
                    return;
                }
                int position = mediaPlayer.getCurrentPosition();
                mCurTimestampus = (long) Math.max(0, position - clipStart) * 1000;
                updateTimeStamp(position - clipStart);
                if (position >= clipEnd) {
                    loop();
                }
                PlayerProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onPlayerProgress(position - clipStart, clipEnd - clipStart);
                }
                markAsDirty();
                onDrawFrame();
            }
        });
    }

    @Override
    protected void drawFrame() {
        if (getWidth() == 0 || getHeight() == 0) {
            fitRenderSize(0, 0);
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
        }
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
        return "uniform mat4 " + UNIFORM_MATRIX + ";\n"
                + "attribute vec4 a_Positon;\n"
                + "attribute vec2 a_TexCoord;\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   v_TexCoord = (" + UNIFORM_MATRIX + " * vec4(a_TexCoord, 0, 1)).xy;\n"
                + "   gl_Position = a_Positon;\n"
                + "}\n";
    }

    @Override
    protected String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES u_Texture0;\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        matrixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MATRIX);
    }

    @Override
    protected void passShaderValues() {
        ((Buffer) renderVertices).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer) textureVertices[curRotation & 3]).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation & 3]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, transformMatrix, 0);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
    }
}
