/*
 * Renders frames from a GL texture into an off-screen EGL pbuffer, reads the pixels back and hands
 * each frame as a Bitmap to GifEncoderCore2 to write a GIF file. Every GL and encoder call runs on
 * the single EncodeProcessQueue made in the constructor, so the EGL context stays current on one
 * thread. start() queues the EGL and encoder setup, encode() queues one draw-read-encode step per
 * frame, and stop() runs the teardown synchronously and then shuts the queue down. Because stop()
 * nulls the queue, an instance cannot be started again after it has stopped.
 */
package com.brinotia.media.core.encode;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.brinotia.media.core.glutils.OpenGLHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GifEncode implements VideoEncode {
    public static String TAG = "GifEncode";
    private String mFilePath = null;
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    gl_Position = position;\n" +
            "}\n";
    /**
     * The .bgra swizzle swaps red and blue before read-back, so the RGBA bytes from glReadPixels
     * line up with the ARGB int layout that Bitmap.createBitmap expects.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "   gl_FragColor = texture2D(sTexture, textureCoordinate).bgra; \n" +
            "}\n";
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext;
    private EGLDisplay mEGLDisplay;
    private EGLSurface mEGLSurface;
    private EGLContext mShareContext;
    private GifEncoderCore2 mGifEncode = null;

    protected FloatBuffer textureVertices;
    protected FloatBuffer renderVertices;

    /**
     * Volatile because callers read these flags on their own thread while the queue thread writes
     * them.
     */
    private volatile boolean mStarted = false;
    private volatile boolean mStopping = false;
    private int mProgramId = -1;
    private int mPosition = -1;
    private int mTextureCoordinate = -1;
    // 0 = stretch, 1 = fit, 2 = center crop
    private int mEncodeMode = 2;
    private int mEncodeWidth = 0;
    private int mEncodeHeigth = 0;
    /**
     * Last source size seen by encode(); it starts at 0, so the first frame always builds the
     * render quad.
     */
    private int mSrcWidth = 0;
    private int mSrcHeight = 0;
    /**
     * Sets the frame delay passed to the GIF encoder as 1000 / fps in whole milliseconds, so 8
     * gives 125 ms and 3 gives 333 ms.
     */
    private int mGifFps = 8;
    private long mFirstTimeStamp = 0;
    private IntBuffer mImageBuffer = null;
    private int[] mImagePixels = null;
    private boolean mIsAsync = false;
    private GifEncoderCore2.EncodingType mEncodeType;

    private EncodeProcessQueue mEncodeQueue;

    public GifEncode(EGLContext shareContext, String path, int encodeMode,
                     boolean isAsync, GifEncoderCore2.EncodingType mEncodeType) {
        this.mEncodeType = mEncodeType;
        mShareContext = shareContext;
        mFilePath = path;
        mEncodeMode = encodeMode;
        mIsAsync = isAsync;
        // Each texture vertex pairs with a render vertex in the same order, and the bottom-left
        // corner gets v = 1, so the image is drawn flipped vertically.
        this.setTextureVertices(new float[] {
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
        });
        mEncodeQueue = new EncodeProcessQueue("GifEncode", 1);
        mEncodeQueue.Start();
    }

    public void setVideoEncodeCallback(VideoEncodeCallback videoEncodeCallback) {}

    private void destoryEGLContext() {
        if ( mProgramId != -1 ) {
            GLES20.glDeleteProgram(mProgramId);
            mProgramId = -1;
        }
        // Under EGL, destroying a context that is still current only marks it, and it is freed
        // when the next eglMakeCurrent releases it. The program above is deleted first because
        // glDeleteProgram needs this context current.
        if (!EGL14.eglDestroyContext(mEGLDisplay, mEGLContext)) {
            Log.e(TAG, "eglDestroyContext:" + EGL14.eglGetError());
        }
        EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        EGL14.eglTerminate(mEGLDisplay);
        EGL14.eglReleaseThread();
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLConfig = null;
    }

    private void draw(int textureId) {
        // If initEGLContext stopped early, mProgramId stays -1, so frames are skipped here and no
        // GL call is made without a context.
        if (mProgramId == -1) {
            return;
        }
        if (mEGLContext == null) {
            return;
        }
        EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        GLES20.glViewport(0, 0, mEncodeWidth, mEncodeHeigth);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0,0,0,1);

        GLES20.glUseProgram(mProgramId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glEnableVertexAttribArray(mPosition);
        // A stride of 8 bytes means two floats per vertex, the same layout as the arrays built in
        // setRenderVertices.
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(mTextureCoordinate);
        GLES20.glVertexAttribPointer(mTextureCoordinate, 2, GLES20.GL_FLOAT, false, 8, textureVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glDisableVertexAttribArray(mPosition);
        GLES20.glDisableVertexAttribArray(mTextureCoordinate);
    }

    private void initEGLContext(EGLContext shareContext) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        int[] versions = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, versions, 0, versions, 1)) {
            mEGLDisplay = null;
            return;
        }
        // Each early return leaves the program unset, so draw() does nothing later instead of
        // failing.
        mEGLConfig = OpenGLHelper.getConfig(false, true, mEGLDisplay);
        if (mEGLConfig == null) {
            return;
        }
        int[] contextAttributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // Sharing the caller's context makes the caller's texture ids valid here, which encode()
        // relies on.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, shareContext, contextAttributes, 0);
        boolean ret = EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (!ret) {
            Log.e(TAG, "make default" + EGL14.eglGetError());
        }
        // The pbuffer has the encode size, so it must be created after start() has set
        // mEncodeWidth and mEncodeHeigth.
        int[] surfaceAttributes = {
                EGL14.EGL_WIDTH, mEncodeWidth,
                EGL14.EGL_HEIGHT, mEncodeHeigth,
                EGL14.EGL_NONE
        };
        try {
            mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttributes, 0);
        } catch (IllegalArgumentException err) {
            Log.e(TAG, "eglCreatePbufferSurface");
        }
        ret = EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        if (!ret) {
            Log.w(TAG, "eglMakeCurrent:" + EGL14.eglGetError());
        }
        mProgramId = OpenGLHelper.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPosition = GLES20.glGetAttribLocation(mProgramId, "position");
        mTextureCoordinate = GLES20.glGetAttribLocation(mProgramId, "inputTextureCoordinate");
    }

    /**
     * set the vertex coordinates of the render
     */
    private void setRenderVertices(float[] vertices) {
        renderVertices = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        renderVertices.put(vertices).position(0);
    }

    /**
     * set the texture coordinates
     */
    private void setTextureVertices(float[] vertices) {
        textureVertices = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureVertices.put(vertices).position(0);
    }

    /**
     * @param textureId
     * @param ptsMs
     * @return 0 if the frame was queued, -1 if the encoder is not running or its GIF file could
     * not be opened
     */
    public int encode(final int textureId, final int width, final int height, final long ptsMs) {
        synchronized (this) {
            // start() sets mStarted later on the queue thread, so frames sent before that block
            // has run are refused with -1.
            if (!mStarted || mStopping || mGifEncode == null) {
                return -1;
            }
            EncodeProcessQueue.ExecuteBlock block = new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    // Checked again because a queued block can run after stop() has begun.
                    if (!mStarted || mStopping) {
                        return;
                    }
                    // A timestamp of 0 marks "no first frame yet", so the first pts seen becomes
                    // the base.
                    if (mFirstTimeStamp == 0) {
                        mFirstTimeStamp = ptsMs;
                    }
                    long timeLine = (ptsMs - mFirstTimeStamp);
                    // The quad depends on both aspect ratios, so it is rebuilt only when the
                    // source size changes.
                    if (mSrcWidth != width || mSrcHeight != height) {
                        mSrcWidth = width;
                        mSrcHeight = height;
                        setRenderVertices();
                    }
                    draw(textureId);
                    EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);

                    // Allocated once, because the encode size stays fixed for the whole run.
                    // glReadPixels fills it starting at the bottom row of the pbuffer.
                    if ( mImagePixels == null ) {
                        mImagePixels = new int[mEncodeWidth * mEncodeHeigth];
                        mImageBuffer = IntBuffer.wrap(mImagePixels);
                    }

                    GLES20.glReadPixels(0, 0, mEncodeWidth, mEncodeHeigth, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mImageBuffer);
                    Bitmap bitmap = Bitmap.createBitmap(mImagePixels, mEncodeWidth, mEncodeHeigth, Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        if (mGifEncode != null) {
                            mGifEncode.encodeFrame(bitmap, 1000/mGifFps);
                        }
                        try {
                            bitmap.recycle();
                        } catch (Exception ignored) {
                        }
                    }
                }
            };
            // In sync mode the caller waits until this frame has been encoded, and in async mode
            // it only queues the frame.
            if (mIsAsync) {
                mEncodeQueue.runAsync(block);
            }else {
                mEncodeQueue.runSync(block);
            }
            return 0;
        }
    }

    /**
     * @param audioBitRate unused
     * @param frameRate    gif frame rate
     * @param colorFormat  unused
     * @return error code ,0 success
     */
    public int start(final int width, final int height,
                     final int audioBitRate,
                     final int frameRate,
                     final int colorFormat) {
        synchronized (this) {
            if (mEncodeQueue == null) {
                return -1;
            }
            // A zero width or height would make an empty pbuffer, and a zero fps would make the
            // delay divide by zero, so such calls return -1 without queueing anything.
            if (width != 0 && height != 0 && frameRate != 0) {
                mEncodeQueue.runAsync(new EncodeProcessQueue.ExecuteBlock() {
                    @Override
                    public void execute() {
                        // Guards against a second start() queued before the first one has run.
                        if (mStarted || mStopping) {
                            return;
                        }
                        mEncodeWidth = width;
                        mEncodeHeigth = height;
                        mGifFps = frameRate;
                        initEGLContext(mShareContext);
                        if (mGifEncode == null) {
                            mGifEncode = new GifEncoderCore2();
                        }
                        try {
                            mGifEncode.setThreadCount(4);
                            mGifEncode.init(width, height, mFilePath, mEncodeType);
                        } catch (RuntimeException err) {
                            throw err;
                        } catch (Exception err) {
                            // init reports an unusable output file as FileNotFoundException
                            mGifEncode.close();
                            mGifEncode = null;
                        }
                        // Set even when the GIF encoder failed to initialise, so stop() still
                        // releases the EGL context; encode() then refuses every frame.
                        mStarted = true;
                    }
                });
                return 0;
            }
            return -1;
        }
    }

    public void stop() {
        synchronized (this) {
            // Only the first stop() after a successful start does any work, and later calls return
            // at once.
            if (!mStarted || mStopping) {
                return;
            }
            mStopping = true;
            EncodeProcessQueue.ExecuteBlock block = new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    mStarted = false;
                    destoryEGLContext();
                    if (mGifEncode != null) {
                        mGifEncode.close();
                        mGifEncode = null;
                    }
                    if (mImageBuffer != null) {
                        mImageBuffer.clear();
                        mImagePixels = null;
                    }
                }
            };
            // Teardown runs on the queue thread, which owns the EGL context. emptyTask then drops
            // frames still waiting, and the queue is stopped and nulled, so start() returns -1
            // from then on.
            mEncodeQueue.runSync(block);
            mEncodeQueue.emptyTask();
            mEncodeQueue.Stop();
            mEncodeQueue = null;
        }
    }

    /**
     * Builds the quad in clip space from the source and encode aspect ratios. For a 1280x720
     * source into 480x480, originRatio is 1.778 and desRatio is 1.0. Fit gives dy = 0.5625, which
     * leaves bars above and below. Center crop gives dx = 1.778, so the sides fall outside the
     * viewport and are cut off.
     */
    private void setRenderVertices() {
        float[] values;
        float originRatio = (float)mSrcWidth / (float)mSrcHeight;
        float desRatio = (float)mEncodeWidth / (float)mEncodeHeigth;
        switch (mEncodeMode) {
            case 0: { // stretch
                values = new float[]{
                        -1, -1,
                        1, -1,
                        -1, 1,
                        1, 1,
                };
                break;
            }
            case 1: { // fit
                float dx = 1;
                float dy = 1;
                // When the source is wider than the target, the quad is shrunk vertically.
                // Otherwise it is shrunk horizontally, so one axis always spans the full -1..1
                // range.
                if (originRatio > desRatio) {
                    dy = desRatio / originRatio;
                } else {
                    dx = originRatio / desRatio;
                }
                values = new float[8];
                values[0] = -dx;
                values[1] = -dy;
                values[2] = dx;
                values[3] = -dy;
                values[4] = -dx;
                values[5] = dy;
                values[6] = dx;
                values[7] = dy;
                break;
            }
            case 2: { // center crop
                float dx = 1;
                float dy = 1;
                // This is the mirror of fit: one axis grows past ±1, and the part beyond the
                // viewport is clipped.
                if (originRatio > desRatio) {
                    dx = originRatio / desRatio;
                } else {
                    dy = desRatio / originRatio;
                }
                values = new float[8];
                values[0] = -dx;
                values[1] = -dy;
                values[2] = dx;
                values[3] = -dy;
                values[4] = -dx;
                values[5] = dy;
                values[6] = dx;
                values[7] = dy;
                break;
            }
            default: {
                values = new float[]{
                        -1, -1,
                        1, -1,
                        -1, 1,
                        1, 1,
                };
                break;
            }
        }
        setRenderVertices(values);
    }
}
