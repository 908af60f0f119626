package sdk.android.innshortvideo.innimageprocess.input;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.brinotia.media.core.demuxer.FFmpegRead;
import com.brinotia.media.core.demuxer.ReadResult;

import java.io.IOException;
import java.nio.Buffer;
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
    private static final String UNIFORM_MATRIX = "u_Matrix";
    private static final long TIMEOUT_US = 10000;
    private static final long FRAME_WAIT_MS = 500;

    private List<MediaClip> clips;
    private String path;
    private long startUs;
    private long endUs;
    private MediaExtractor extractor;
    private MediaFormat videoFormat;
    private FFmpegRead reader;
    private final ReadResult readResult = new ReadResult();
    private long audioPtsMs;
    private boolean audioEnded;
    private IImageProcessAudioEncodeTarget audioTarget;
    private ExportListener exportListener;
    private volatile boolean cancelled;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] transformMatrix = new float[16];
    private int matrixHandle;
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    @Override
    public int initSource(List<MediaClip> clips, int needResizeWidth, int needResizeHeight) {
        if (clips == null || clips.isEmpty() || clips.get(0).getPath() == null) {
            return -1;
        }
        this.clips = clips;
        MediaClip clip = clips.get(0);
        path = clip.getPath();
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
        extractor = mediaExtractor;
        imageWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        imageHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            curRotation = (videoFormat.getInteger(MediaFormat.KEY_ROTATION) / 90) & 3;
        }
        if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
            endUs = Math.min(endUs, videoFormat.getLong(MediaFormat.KEY_DURATION));
        }
        layoutDirty = true;
        try {
            reader = new FFmpegRead();
            reader.startRead(path, 1, 44100);
            reader.setVideoVolume(clip.getVolume());
        } catch (UnsatisfiedLinkError e) {
            // without the demuxer library the export has no sound
            Log.e(TAG, "no audio reader", e);
            reader = null;
        }
        return 0;
    }

    @Override
    public int startExport(ExportListener exportListener) {
        if (extractor == null) {
            return -1;
        }
        this.exportListener = exportListener;
        cancelled = false;
        new Thread(this::export, "video export thread").start();
        if (exportListener != null) {
            exportListener.onExportDuration((endUs - startUs) / 1000);
        }
        return 0;
    }

    private void export() {
        MediaCodec decoder = null;
        try {
            runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    createSurface();
                }
            });
            decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(videoFormat, surface, null, 0);
            decoder.start();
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
                if (outIndex < 0) {
                    continue;
                }
                long pts = info.presentationTimeUs;
                boolean render = info.size > 0 && pts >= startUs && pts <= endUs;
                synchronized (frameLock) {
                    frameAvailable = false;
                }
                decoder.releaseOutputBuffer(outIndex, render);
                if (render && waitForFrame()) {
                    final long timestampUs = pts - startUs;
                    runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                        @Override
                        public void execute() {
                            if (cancelled || surfaceTexture == null) {
                                return;
                            }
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
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException ignored) {
                }
                decoder.release();
            }
            extractor.release();
            extractor = null;
        }
    }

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

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    private void encodeAudioUntil(long timeMs) {
        FFmpegRead audioReader = reader;
        while (audioReader != null && !audioEnded && audioPtsMs <= timeMs) {
            if (audioReader.readAudio(readResult) != 0) {
                audioEnded = true;
                break;
            }
            if (readResult.getBuffer() == null || readResult.getSize() <= 0) {
                continue;
            }
            audioPtsMs = readResult.getPts();
            IImageProcessAudioEncodeTarget target = audioTarget;
            if (target != null) {
                target.encodeAudioFrame(readResult.getBuffer(), 0, readResult.getSize(), audioPtsMs);
            }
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
        Matrix.setIdentityM(transformMatrix, 0);
        surfaceTexture = new SurfaceTexture(texture_in);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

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
    public void cancel() {
        cancelled = true;
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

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
        cancel();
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
        if (reader != null) {
            reader.stopRead();
            reader.release();
            reader = null;
        }
    }
}
