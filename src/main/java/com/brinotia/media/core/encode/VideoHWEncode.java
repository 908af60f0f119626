/*
 * Encodes OpenGL textures to H.264 by drawing them, through an EGL context that shares objects
 * with a caller-supplied context, onto a MediaCodec input surface, and passes the encoded bytes to
 * a callback. The codec and all GL work are created, driven and torn down on the
 * EncodeProcessQueue worker: start builds them synchronously, and encode queues a draw, either
 * synchronously or asynchronously. Output is drained on the calling thread by encode and stop, and
 * by the final drain on the queue. The mStarted and mStopping flags gate every entry point, and
 * after stop the instance cannot be started again because its queue is gone.
 */
package com.brinotia.media.core.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.brinotia.media.core.glutils.OpenGLHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VideoHWEncode implements VideoEncode {

    public static String TAG = "VideoHWEncode";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Volatile because the flags are read both by callers and by blocks running on the queue
     * thread.
     */
    private volatile boolean mStarted = false;
    private volatile boolean mStopping = false;
    private MediaCodec mVideoCodec;
    /**
     * Reused for every dequeueOutputBuffer call, which overwrites its offset, size, flags and
     * timestamp.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private VideoEncodeCallback mCallback;
    /**
     * Indexed by the buffer index from dequeueOutputBuffer, and refreshed whenever the codec
     * reports INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] mOutputBuffers;
    private int mVideoWidth;
    private int mVideoHeight;
    private EGLContext mEGLContext;
    private EGLDisplay mEGLDisplay;
    private EGLSurface mEGLSurface;
    private EGLConfig mEGLConfig;

    /**
     * Passes each vertex through unchanged and samples the bound texture at the interpolated
     * coordinate, so the frame is copied with no colour change.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    gl_Position = position;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "   gl_FragColor = texture2D(sTexture, textureCoordinate); \n" +
            "}\n";
    /**
     * Direct, native-order buffers, because glVertexAttribPointer reads them from native memory.
     */
    protected FloatBuffer renderVertices;
    protected FloatBuffer textureVertices;
    private int mProgramId = -1;
    private int mPosition = -1;
    private int mTextureCoordinate = -1;
    /**
     * setRenderVertices resets this to 0 before its switch, so the full-viewport quad is the one
     * applied.
     */
    private int mEncodeMode = 1;
    /**
     * Zero initially, so the first frame always differs and triggers a vertex rebuild; later
     * rebuilds happen only when the incoming texture size changes.
     */
    private int mSrcWidth = 0;
    private int mSrcHeight = 0;
    /**
     * -1 means no frame has been seen yet; the first ptsMs becomes time zero for the stream.
     */
    private long mFirstTimeStamp = -1;
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private float[] VERTEX = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    private float[] TEXTURE = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private Surface mSurface;
    private EGLContext mShareContext;
    private EncodeProcessQueue mEncodeQueue;
    private boolean mIsAsync;
    /**
     * Uploads a full-viewport quad and texture coordinates with (0,0) paired to the bottom-left
     * vertex, so the texture is drawn unflipped. It also starts the queue that runs the GL and
     * codec work of start, encode and stop.
     */
    public VideoHWEncode(EGLContext context, boolean async){
        mShareContext = context;
        setRenderVertices(new float[]{
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f
        });
        setTextureVertices(new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        });
        mEncodeQueue = new EncodeProcessQueue("VideoHWEncode", 1);
        mEncodeQueue.Start();
        mIsAsync = async;
    }

    /**
     * bit_rate is taken in kbps and scaled to bps, e.g. 2000 becomes 2,000,000. gop goes into
     * KEY_I_FRAME_INTERVAL, which MediaCodec reads as seconds between key frames.
     * COLOR_FormatSurface is set because input arrives through a Surface rather than through byte
     * buffers.
     */
    private void createMediaCodec(int width,
                                  int height,
                                  int bit_rate,
                                  int frame_rate,
                                  int gop) {
        try {
            mVideoCodec = MediaCodec.createEncoderByType(MIME);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.i(TAG, "create mediaCodec!");
        Log.i(TAG, "width:"+width+",height:"+height+",mime:"+MIME+",bitRate:"
                +bit_rate+",frameRate:"+frame_rate+", gop:"+gop);
        // Kept for the viewport in draw and the target aspect ratio in setRenderVertices.
        mVideoWidth = width;
        mVideoHeight = height;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate*1000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, gop);
        mVideoCodec.configure(mediaFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Uses a zero timeout, so each poll returns at once. With endOfStream false, the loop ends at
     * the first INFO_TRY_AGAIN_LATER and drains only what is ready. With true, it keeps polling
     * until a buffer carrying BUFFER_FLAG_END_OF_STREAM arrives.
     */
    private void dequeueFrames(boolean endOfStream) {
        int outIndex;
        mOutputBuffers = mVideoCodec.getOutputBuffers();
        while (true) {
            outIndex = mVideoCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mOutputBuffers = mVideoCodec.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // output format changes are not used
            } else if (outIndex >= 0) {
                ByteBuffer buffer = mOutputBuffers[outIndex];
                if (buffer == null) {
                    break;
                }
                boolean isKeyFrame = false;
                // For AVC this buffer holds the SPS/PPS parameter sets. Position and limit are set
                // to the valid range before copying, and the loop continues so this buffer is
                // never reported as a frame.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is passed to the callback as a CONFIG frame.
                    buffer.position(mBufferInfo.offset);
                    buffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    byte[] mdata = new byte[mBufferInfo.size];
                    buffer.get(mdata, 0, mdata.length);
                    if (mCallback != null) {
                        mCallback.onVideoEncode(FrameType.CONFIG, mdata, mBufferInfo.presentationTimeUs/1000);
                    }
                    mVideoCodec.releaseOutputBuffer(outIndex, false);
                    continue;
                }

                // Compares flags by equality, so only KEY or KEY|PARTIAL count as IDR; a buffer
                // flagged KEY|END_OF_STREAM is reported as NORMAL.
                if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                        || mBufferInfo.flags == (MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_PARTIAL_FRAME)){
                    isKeyFrame = true;
                }
                if (mCallback != null) {
                    // Empty buffers, such as a bare end-of-stream marker, produce no callback.
                    if (mBufferInfo.size > 0) {
                        byte[] mdata = new byte[mBufferInfo.size];
                        buffer.get(mdata, 0, mdata.length);
                        mCallback.onVideoEncode(isKeyFrame ? FrameType.IDR : FrameType.NORMAL, mdata, mBufferInfo.presentationTimeUs/1000);
                    }
                }
                // Released whether or not a callback is set, so the codec always gets its output
                // buffers back.
                mVideoCodec.releaseOutputBuffer(outIndex, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;      // out of while
                }
            } else {
                // Any other negative index ends the drain.
                break;
            }
        }
    }

    /**
     * Must run on the queue thread, where the context is current. The program is deleted first
     * while its context still exists, then the context and surface are destroyed and the display
     * is terminated. Resetting mProgramId to -1 makes any later draw return early.
     */
    private void destoryEGLContext(){
        if(mProgramId != -1){
            GLES20.glDeleteProgram(mProgramId);
            mProgramId = -1;
        }
        if(!EGL14.eglDestroyContext(mEGLDisplay, mEGLContext)){
            Log.e(TAG, "eglDestroyContext:"+EGL14.eglGetError());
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

    /**
     * Returns early until initEGLContext has built the program. It binds the context and the
     * codec-backed surface on each call, and sets the viewport to the encoder size, so the texture
     * is scaled to the output resolution.
     */
    private void draw(int textureId){
        if(mProgramId == -1 || mEGLContext == null){
            return;
        }
        EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface,mEGLSurface, mEGLContext);
        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glUseProgram(mProgramId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glEnableVertexAttribArray(mPosition);
        // Two floats per vertex, giving a stride of 2 * 4 = 8 bytes.
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false,
                2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(mTextureCoordinate);
        GLES20.glVertexAttribPointer(mTextureCoordinate, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureVertices);
        // Four strip vertices form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisableVertexAttribArray(mPosition);
        GLES20.glDisableVertexAttribArray(mTextureCoordinate);

    }

    /**
     * Requires mSurface to be the codec input surface already. The context shares objects with the
     * given context, so texture ids created there are valid here. The window surface wraps the
     * codec input, so each eglSwapBuffers submits a frame to the encoder. An early return leaves
     * mProgramId at -1, which makes draw a no-op.
     */
    private void initEGLContext(EGLContext context){
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        int[] version = new int[2];
        // Initialize EGL for this display; give up if initialization fails.
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)){
            mEGLDisplay = null;
            return;
        }

        mEGLConfig = OpenGLHelper.getConfig(false, true, mEGLDisplay);
        if(mEGLConfig == null){
            return;
        }
        int[] contextAttributes = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // Create an OpenGL ES 2.0 context sharing with the given context.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, context,
                contextAttributes, 0);

        // Clears any current binding on this thread before the window surface is created and
        // bound.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT)) {
            Log.e(TAG, "make default" + EGL14.eglGetError());
        }

        int[] surfaceAttributes = new int[]{
                EGL14.EGL_NONE
        };
        try {
            mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, mSurface,
                    surfaceAttributes, 0);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "eglCreateWindowSurface");
        }
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface,mEGLSurface, mEGLContext)) {
            Log.w(TAG, "eglMakeCurrent:" + EGL14.eglGetError());
        }
        // Attribute names must match those declared in VERTEX_SHADER.
        mProgramId = OpenGLHelper.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPosition = GLES20.glGetAttribLocation(mProgramId, "position");
        mTextureCoordinate = GLES20.glGetAttribLocation(mProgramId, "inputTextureCoordinate");

    }

    /**
     * Nulling the field lets repeated calls pass through harmlessly.
     */
    private void releaseMediaCodec(){
        if (mVideoCodec != null) {
            Log.i(TAG, "release MediaCodec!");
            mVideoCodec.stop();
            mVideoCodec.release();
            mVideoCodec = null;
        }
    }

    /**
     * Each float takes 4 bytes, and position is reset to 0 so GL reads from the first vertex.
     */
    private void setRenderVertices(float[] vertices) {
        renderVertices = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        renderVertices.put(vertices).position(0);
    }

    private void setTextureVertices(float[] vertices) {
        textureVertices = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureVertices.put(vertices).position(0);
    }


    /**
     * Returns -1 before start or once stop has begun, otherwise 0 once the draw is queued. Holding
     * the lock serialises this with stop, so no block is queued after teardown starts.
     */
    @Override
    public int encode(int textureId, int width, int height, long ptsMs){
        synchronized (this) {
            if (!mStarted || mStopping) {
                return -1;
            }
            EncodeProcessQueue.ExecuteBlock block = new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    // Rechecked because an async block may run after stop has cleared mStarted.
                    if(!mStarted || mStopping){
                        return;
                    }
                    if(mFirstTimeStamp == -1){
                        mFirstTimeStamp = ptsMs;
                    }
                    // Timestamps are relative to the first frame, in ms, and converted to ns for
                    // EGL; e.g. a first ptsMs of 5000 and a current one of 5040 give 40 ms, or
                    // 40,000,000 ns.
                    long timeStamp = ptsMs - mFirstTimeStamp;
                    if(mSrcWidth != width || mSrcHeight != height){
                        mSrcWidth  = width;
                        mSrcHeight = height;
                        setRenderVertices();
                    }
                    EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface,timeStamp*1000*1000);
                    draw(textureId);
                    // The swap hands the drawn frame to the codec input surface.
                    if(!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)){
                    }
                }
            };
            if(mIsAsync){
                mEncodeQueue.runAsync(block);
            }else {
                mEncodeQueue.runSync(block);
            }
            // Runs on the caller's thread; in async mode this frame may not be drawn yet, so its
            // output arrives in a later call.
            dequeueFrames(false);
            return 0;
        }
    }

    @Override
    public void setVideoEncodeCallback(VideoEncodeCallback callback) {
        synchronized (this) {
            mCallback = callback;
        }
    }

    /**
     * Runs synchronously on the queue, so the codec and EGL objects exist by the time it returns
     * 0. It returns -1 only after stop has discarded the queue.
     */
    @Override
    public int start(int width, int height, int bitRate, int frameRate, int gop) {
        synchronized (this) {
            if (mEncodeQueue == null) {
                return -1;
            }
            EncodeProcessQueue.ExecuteBlock block = new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {

                    Log.i(TAG, "start mediaCodec,mStarted:" + mStarted + ",mStopping:" + mStopping);
                    if (mStarted || mStopping) {
                        return;
                    }
                    createMediaCodec(width, height, bitRate, frameRate, gop);
                    // MediaCodec requires the input surface to be created after configure and
                    // before start.
                    mSurface = mVideoCodec.createInputSurface();
                    mVideoCodec.start();
                    // EGL setup comes after createInputSurface because the window surface is built
                    // on mSurface.
                    initEGLContext(mShareContext);
                    mStarted = true;
                }
            };
             mEncodeQueue.runSync(block);
            return 0;
        }
    }

    /**
     * Sets mStopping so encode refuses new frames. It then drains ready output and signals end of
     * input on the surface. The queue thread destroys EGL and drains until end-of-stream. The
     * callback is cleared last, so frames produced during that final drain are still delivered.
     */
    @Override
    public void stop() {
        synchronized (this) {
            Log.i(TAG, "stop mediaCodec,mStarted:" + mStarted + ",mStopping:" + mStopping);
            // stop video
            if (!mStarted || mStopping) {
                return;
            }
            mStopping = true;
            dequeueFrames(false);
            if (mVideoCodec != null) {
                mVideoCodec.signalEndOfInputStream();
            }
            mEncodeQueue.runSync(new EncodeProcessQueue.ExecuteBlock() {
                @Override
                public void execute() {
                    // Cleared on the queue thread so queued encode blocks that run afterwards skip
                    // drawing.
                    mStarted = false;
                    destoryEGLContext();
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    dequeueFrames(true);
                    releaseMediaCodec();
                }
            });
            mEncodeQueue.emptyTask();
            mEncodeQueue.Stop();
            // With the queue gone, a later start returns -1, so an instance can be used for only
            // one session.
            mEncodeQueue = null;
            mCallback = null;
        }
    }

    /**
     * Picks quad corners from source and target aspect ratios. Case 1 shrinks one axis to fit the
     * whole source inside the frame; case 2 enlarges one axis so the source fills the frame and
     * the overflow is cropped.
     */
    private void setRenderVertices(){
        float srcRatio  = (float)mSrcWidth/(float)mSrcHeight;
        float dstRatio = (float)mVideoWidth/(float)mVideoHeight;
        mEncodeMode = 0;
        switch (mEncodeMode){
            case 0:{
                VERTEX = new float[]{
                        -1.0f, -1.0f,
                        1.0f, -1.0f,
                        -1.0f, 1.0f,
                        1.0f, 1.0f
                };
            }
                break;
            case 1:{
                float rx = 1.0f;
                float ry = 1.0f;
                // E.g. a 1920x1080 source (1.778) into 720x1280 (0.5625) gives ry = 0.5625 / 1.778
                // = 0.316, so the image spans the full width and about a third of the height.
                if(srcRatio > dstRatio){
                    ry = dstRatio/srcRatio;
                }else {
                    rx = srcRatio/dstRatio;
                }
                VERTEX = new float[]{
                        -rx, -ry,
                        rx, -ry,
                        -rx, ry,
                        rx, ry
                };
            }

                break;
            case 2:{
                float rx = 1.0f;
                float ry = 1.0f;
                // Same example: rx = 1.778 / 0.5625 = 3.16, so the quad extends far past the left
                // and right edges and only the centre shows.
                if(srcRatio > dstRatio){
                    rx = srcRatio/dstRatio;
                }else {
                    ry = dstRatio/srcRatio;
                }
                VERTEX = new float[]{
                        -rx, -ry,
                        rx , -ry,
                        -rx, ry,
                        rx, ry
                };
            }

                break;
            default:{
                VERTEX = new float[]{
                        -1.0f, -1.0f,
                        1.0f, -1.0f,
                        -1.0f, 1.0f,
                        1.0f, 1.0f
                };
            }

        }
        // Uploads the chosen corners into renderVertices for the next draw.
        setRenderVertices(VERTEX);
    }
}
