/*
 * Encodes OpenGL ES textures into H.264 (video/avc) through a MediaCodec input surface, on one
 * dedicated HandlerThread. The public methods only post START_ENCODE, ENCODE_FRAME and STOP_ENCODE
 * messages, so the codec, the EGL objects and the GL program are all touched only by EncodeHandler
 * on that thread. start must be called on a thread with a current EGL context, because the
 * encoder's own context is created to share with it, which lets the caller's texture IDs be drawn
 * there. Each frame is drawn onto the codec's input surface, stamped, swapped, and then the output
 * is drained to the callback as CONFIG, IDR or NORMAL data. stop blocks until the remaining output
 * is drained and the thread has ended.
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
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@SuppressWarnings("deprecation")
public class VideoMediaCodecEncode implements VideoEncode {

    /**
     * Carries the start settings to the encode thread; sharedContext is read on the caller's
     * thread, because that is where the caller's context is current.
     */
    private static class EncodeParam {
        int width;
        int height;
        int bitRate;
        int frameRate;
        int gop;
        EGLContext sharedContext;
    }

    /**
     * Set to true by the first accepted start and never cleared, so any later start call returns
     * -4005, including after stop.
     */
    private boolean mStarted = false;
    private EncodeHandler mHandler;
    private HandlerThread mThread;

    /**
     * The thread starts at once and the handler is bound to its looper, so every handleMessage
     * call runs there in posting order.
     */
    public VideoMediaCodecEncode() {
        mThread = new HandlerThread("Video Encode Thread");
        mThread.start();
        mHandler = new EncodeHandler(mThread.getLooper());
    }

    /**
     * Returns 0 without waiting; width and height are ignored. The timestamp travels boxed in obj
     * and the texture ID in arg1. Frames posted before START_ENCODE has been handled, or when
     * codec creation failed, are dropped because the handler's codec is still null.
     */
    @Override
    public int encode(int textureId, int width, int height, long timestampUs) {
        Message message = Message.obtain();
        message.what = EncodeHandler.ENCODE_FRAME;
        message.arg1 = textureId;
        message.obj = timestampUs;
        mHandler.sendMessage(message);
        return 0;
    }

    /**
     * Stored directly from the caller's thread rather than by message. dequeueFrames calls the
     * callback with no null check, so it must be set before any output is drained.
     */
    @Override
    public void setVideoEncodeCallback(VideoEncodeCallback callback) {
        mHandler.setVideoEncodeCallback(callback);
    }

    /**
     * Arguments are checked before mStarted, so a bad argument returns its own code even on a
     * second call; for example, width 0 returns -4006. videoBitRate is in kbps: 2000 becomes
     * 2,000,000 in the handler's start. If no context is current on the calling thread,
     * eglGetCurrentContext yields EGL_NO_CONTEXT, and the encoder context then shares nothing.
     */
    @Override
    public int start(int videoWidth, int videoHeight, int videoBitRate, int videoFrameRate, int videoGop) {
        if (videoWidth <= 0)
            return -4006;
        if (videoHeight <= 0)
            return -4007;
        if (videoBitRate <= 0)
            return -4008;
        if (videoFrameRate <= 0)
            return -4009;
        if (videoGop <= 0)
            return -4010;
        if (mStarted)
            return -4005;
        mStarted = true;
        EncodeParam param = new EncodeParam();
        param.sharedContext = EGL14.eglGetCurrentContext();
        param.width = videoWidth;
        param.height = videoHeight;
        param.bitRate = videoBitRate;
        param.frameRate = videoFrameRate;
        param.gop = videoGop;

        Message message = Message.obtain();
        message.what = EncodeHandler.START_ENCODE;
        message.obj = param;
        mHandler.sendMessage(message);
        return 0;
    }

    /**
     * The stop message is queued first, so quitSafely lets it and every frame queued before it
     * run. join then makes this call block until the codec is drained and released.
     */
    @Override
    public void stop() {
        mHandler.sendEmptyMessage(EncodeHandler.STOP_ENCODE);
        //处理完已排队的消息（包括停止消息）后退出线程
        mThread.quitSafely();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static class EncodeHandler extends Handler {

        private static final String TAG = "VideoEncoder";
        private static final String MIME = "video/avc";

        /**
         * Config attribute that getConfig adds so the chosen EGL config can render into a
         * MediaCodec input surface.
         */
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;
        //设置编码属性
        static final int START_ENCODE = 1003;
        //编码一帧数据
        static final int ENCODE_FRAME = 1004;
        //停止编码
        static final int STOP_ENCODE = 1005;

        /**
         * Codec input surface, created in start before initEGLContext wraps it as the EGL window
         * surface.
         */
        private Surface mSurface;
        private int mVideoWidth;
        private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        private MediaCodec mVideoCodec;
        private final static String VERTEX_SHADER = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    gl_Position = position;\n" +
                "}\n";
        private final static String FRAGMENT_SHADER = "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "   gl_FragColor = texture2D(sTexture, textureCoordinate); \n" +
                "}\n";
        private int mProgramId = -1;
        private int mPosition = -1;
        private int mTextureCoordinate = -1;
        /**
         * A full-screen quad drawn as a triangle strip; the order bottom-left, bottom-right,
         * top-left, top-right gives two triangles.
         */
        private static final float VERTEX[] = {
                -1f, -1f,  // bottom left
                1f, -1f,  // bottom right
                -1f,  1f,  // top left
                1f,  1f,  // top right
        };
        /**
         * The t coordinates are inverted relative to the vertex y coordinates: the bottom-left
         * vertex samples (0,1), so the texture is drawn flipped vertically.
         */
        private static final float TEXTURE[] = {
                0.f, 1.f,
                1.f, 1.f,
                0.f, 0.f,
                1.f,  0.f,
        };
        /**
         * Direct buffers in native order are required because glVertexAttribPointer reads client
         * memory; 8 floats × 4 bytes = 32 bytes each.
         */
        private FloatBuffer mVertexBuffer = ByteBuffer.allocateDirect(VERTEX.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        private FloatBuffer mTextureBuffer = ByteBuffer.allocateDirect(TEXTURE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        private int mVideoHeight;
        private EGLDisplay mEGLDisplay;
        private EGLSurface mEGLSurface;
        private EGLContext mEGLContext;
        private EGLConfig mEGLConfig;
        //将编码好的帧数据回调出去
        private VideoEncodeCallback mCallback;

        EncodeHandler(Looper looper) {
            super(looper);

            // put leaves the position at the end, and GL reads from the current position, so the
            // position is reset to 0 after filling.
            mVertexBuffer.put(VERTEX);
            mVertexBuffer.position(0);

            mTextureBuffer.put(TEXTURE);
            mTextureBuffer.position(0);
        }

        //创建GLSL程序
        private int createProgram() {
            // Returns -1 if either shader fails to compile, and draw then does nothing. The
            // shaders are deleted right after linking; they stay alive while attached to the
            // program.
            int vertexShader = createShader(VERTEX_SHADER, GLES20.GL_VERTEX_SHADER);
            if (vertexShader == -1)
                return -1;
            int fragmentShader = createShader(FRAGMENT_SHADER, GLES20.GL_FRAGMENT_SHADER);
            if (fragmentShader == -1)
                return -1;
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return program;
        }
        //创建着色器
        private int createShader(String shaderCode, int type) {
            // Returns -1 rather than a GL name on compile failure, and createProgram checks for
            // that value.
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            //check compile status
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0)
                return -1;
            return shader;
        }

        /**
         * Refreshed whenever the codec reports INFO_OUTPUT_BUFFERS_CHANGED, since indexes returned
         * later refer to the new array.
         */
        private ByteBuffer[] mOutputBuffers;
        /**
         * Set only by stop after signalling end of input; it switches dequeueFrames to an
         * unbounded wait.
         */
        private boolean mEndOfInput = false;

        //取出编码好的帧数据
        private void dequeueFrames() {
            while (true) {
                // While frames are encoded, a timeout of 0 never blocks the render thread and only
                // drains output that is already ready. After end of input, it waits for end of stream.
                int bufferIndex = mVideoCodec.dequeueOutputBuffer(mBufferInfo, mEndOfInput ? -1 : 0);
                if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                    break;
                // After the buffer array changes, the loop retries at once, so no ready output is
                // left behind.
                if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mOutputBuffers = mVideoCodec.getOutputBuffers();
                    continue;
                }
                if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    continue;
                // Any other negative status ends this drain; the next frame or stop drains again.
                if (bufferIndex < 0)
                    break;

                final ByteBuffer buffer = mOutputBuffers[bufferIndex];
                // Returns without releasing the index.
                if (buffer == null)
                    return;
                FrameType frameType;
                // Codec config data (for AVC, the parameter sets) is copied out and reported as
                // CONFIG before any frame data.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    buffer.position(mBufferInfo.offset);
                    buffer.limit(mBufferInfo.offset + mBufferInfo.size);

                    byte[] configByte = new byte[mBufferInfo.size];
                    buffer.get(configByte, 0, configByte.length);
                    frameType = FrameType.CONFIG;
                    mCallback.onVideoEncode(frameType, configByte, mBufferInfo.presentationTimeUs);
                    mVideoCodec.releaseOutputBuffer(bufferIndex, false);
                } else {
                    // Exact equality is used, so the buffer counts as IDR only when the flags are
                    // KEY_FRAME alone or KEY_FRAME|PARTIAL_FRAME; KEY_FRAME combined with
                    // END_OF_STREAM is reported as NORMAL.
                    boolean keyFrame = mBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                            || mBufferInfo.flags == (MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);//同步帧
                    // Limits the read to the payload range given by the codec, since the buffer
                    // can hold data outside offset..offset+size.
                    buffer.position(mBufferInfo.offset);
                    buffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    byte[] videoByte = new byte[mBufferInfo.size];
                    buffer.get(videoByte, 0, videoByte.length);
                    frameType = keyFrame ? FrameType.IDR : FrameType.NORMAL;
                    // The empty end-of-stream buffer is released without a callback.
                    if (videoByte.length > 0)
                        mCallback.onVideoEncode(frameType, videoByte, mBufferInfo.presentationTimeUs);
                    mVideoCodec.releaseOutputBuffer(bufferIndex, false);
                    // End of stream is the last buffer, so the loop ends here; without this break,
                    // the -1 timeout used after end of input would wait forever.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        }

        //picture是接下来要编码的数据，这里是OpenGL纹理ID中的帧数据
        private void draw(int picture) {
            // Renders into the codec surface using the handler's own context. Binding it each time
            // keeps the target right even if another surface was made current on this thread.
            if (mProgramId == -1)
                return;
            if (mEGLContext == null)
                return;
            EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
            //设置视频的宽高
            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
            //使用GLSL程序
            GLES20.glUseProgram(mProgramId);
            //指定激活的纹理单元是0
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            //通过生成的纹理名称（id），将一个命名的纹理绑定到一个纹理目标上
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, picture);
            //启用顶点坐标与纹理坐标
            GLES20.glEnableVertexAttribArray(mPosition);
            // Stride 8 = 2 floats × 4 bytes per vertex, matching the packed VERTEX and TEXTURE
            // arrays.
            GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);//2一个坐标由2个浮点数组成，4是4个字节
            GLES20.glEnableVertexAttribArray(mTextureCoordinate);
            GLES20.glVertexAttribPointer(mTextureCoordinate, 2, GLES20.GL_FLOAT, false, 2 * 4, mTextureBuffer);
            //CCW方向和TRIANGLE_STRIP（三角形带）的方式绘制
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Unbinding and disabling the attributes leaves no state behind for the next draw.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glDisableVertexAttribArray(mPosition);
            GLES20.glDisableVertexAttribArray(mTextureCoordinate);
        }

        //编码，texture是待编码纹理数据的纹理ID，timestampUs是编码的时间戳
        private void encode(int texture, long timestampUs) {
            // EGL takes nanoseconds, so microseconds are multiplied by 1000; for example, 33,333
            // µs becomes 33,333,000 ns. The swap submits the frame to the codec; if it fails, no
            // drain is attempted for this frame.
            if (mVideoCodec == null)
                return;
            //将传递过来的纹理数据，设置到GLSL程序，进行绘制（默认Y翻转）
            draw(texture);
            //设置时间戳
            EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, timestampUs * 1000L);
            if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface))
                return;
            //取出编码好的帧数据
            dequeueFrames();
        }

        //配置属性集合
        private EGLConfig getConfig(boolean hasDepth, boolean record) {
            // Indexes 0–9 hold the five fixed attribute pairs, so optional pairs are written from
            // index 10 into the seven reserved EGL_NONE slots (length 17). With hasDepth false and
            // record true on API 18+, slots 10–11 get the recordable pair, offset becomes 12, and
            // slots 12–16 are set to EGL_NONE.
            int renderType = EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribList = new int[]{
                    EGL14.EGL_RENDERABLE_TYPE, renderType,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_NONE, EGL14.EGL_NONE,
                    EGL14.EGL_NONE, EGL14.EGL_NONE,
                    EGL14.EGL_NONE, EGL14.EGL_NONE,
                    EGL14.EGL_NONE};

            int offset = 10;
            if (hasDepth) {
                attribList[offset++] = EGL14.EGL_DEPTH_SIZE;
                attribList[offset++] = 16;
            }
            if (record && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                attribList[offset++] = EGL_RECORDABLE_ANDROID;
                attribList[offset++] = 1;
            }
            // Re-terminates the tail after the optional pairs, so the list always ends with
            // EGL_NONE.
            for (int i = attribList.length - 1; i >= offset; i--)
                attribList[i] = EGL14.EGL_NONE;
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only the first matching config is requested and used.
            if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
                Log.w("test", "unable to find RGBA8888 / " + " EGLConfig");
                return null;
            }
            return configs[0];
        }

        //初始化EGL环境
        private void initEGLContext(EGLContext share_context) {
            // Any early return leaves mEGLContext null, which makes draw skip every frame. The new
            // context shares with share_context, so the caller's textures are usable here.
            mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (mEGLDisplay == EGL14.EGL_NO_DISPLAY)
                return;
            int[] version = new int[2];
            if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                mEGLDisplay = null;
                return;
            }
            mEGLConfig = getConfig(false, true);
            if (mEGLConfig == null)
                return;
            int[] contextAttributes = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, share_context, contextAttributes, 0);
            // Nothing is bound while the window surface is created; the new context and surface
            // are made current afterwards.
            if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {//make default
                Log.e(TAG, "make default" + EGL14.eglGetError());
            }
            int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };
            try {
                mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, mSurface, surfaceAttribs, 0);//将mediaCodec的surface设置成egl的渲染窗口
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "eglCreateWindowSurface");
            }
            if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {//设置当前的显示设备以及上下文
                Log.w(TAG, "eglMakeCurrent:" + EGL14.eglGetError());
            }
        }

        //设置编码回调
        private void setVideoEncodeCallback(VideoEncodeCallback callback) {
            mCallback = callback;
        }

        //开始编码：包括GL初始化，GL绘制的程序初始化
        private void start(EncodeParam param) {
            // If the encoder cannot be created, the method returns with mVideoCodec null, and
            // encode and stop then skip all codec work.
            try {
                mVideoCodec = MediaCodec.createEncoderByType(MIME);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mVideoWidth = param.width;
            mVideoHeight = param.height;
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME, param.width, param.height);//(h264, width, height)
            // The bit rate is given in kbps and stored in bps (×1000).
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, param.bitRate * 1000);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, param.frameRate);
            // Surface color format means input arrives only through the surface created below,
            // never through input buffers.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, param.gop);
            //配置编码器
            mVideoCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            //创建一个将用于输入到编码器的surface，必须在configure之后 start之前调用(具体查看文档)
            mSurface = mVideoCodec.createInputSurface();
            // The codec must be started before its output buffers can be fetched and before frames
            // reach the surface.
            mVideoCodec.start();
            mOutputBuffers = mVideoCodec.getOutputBuffers();
            //初始化EGL
            initEGLContext(param.sharedContext);
            //创建OpenGL ES程序
            mProgramId = createProgram();
            //取得着色的属性索引
            mPosition = GLES20.glGetAttribLocation(mProgramId, "position");
            // The program and attribute lookups come after initEGLContext because GL calls need
            // the context made current there.
            mTextureCoordinate = GLES20.glGetAttribLocation(mProgramId, "inputTextureCoordinate");
        }

        //停止编码，清理资源
        private void stop() {
            //编码器
            if (mVideoCodec != null) {
                //通知编码器输入结束，之后通过 MediaCodec.dequeueOutputBuffer(android.media.MediaCodec.BufferInfo, long) 取出剩余数据
                mVideoCodec.signalEndOfInputStream();
                // Must be set before draining so dequeueFrames waits until end of stream and gets
                // the last frames.
                mEndOfInput = true;
                //取出剩余的帧数据
                dequeueFrames();
                //停止编码器
                mVideoCodec.stop();
                //释放资源
                mVideoCodec.release();
                // Cleared so encode messages still queued after stop return early.
                mVideoCodec = null;
            }
            //GL程序
            if (mProgramId != -1) {
                // The program is deleted while the encoder context is still current, before that
                // context is destroyed.
                GLES20.glDeleteProgram(mProgramId);
                mProgramId = -1;
            }

            // Teardown order: destroy the context, unbind, destroy the EGL surface, release the
            // codec surface, then terminate the display and release this thread's EGL state.
            if (!EGL14.eglDestroyContext(mEGLDisplay, mEGLContext))
                Log.e(TAG, "eglDestroyContext:" + EGL14.eglGetError());
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mEGLSurface = EGL14.EGL_NO_SURFACE;
            mEGLContext = EGL14.EGL_NO_CONTEXT;
            EGL14.eglTerminate(mEGLDisplay);
            EGL14.eglReleaseThread();
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            mEGLConfig = null;
        }

        /**
         * Runs on the encode thread; for ENCODE_FRAME, obj holds the Long boxed by the public
         * encode and is unboxed by the cast.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_ENCODE:
                    EncodeParam param = (EncodeParam) msg.obj;
                    start(param);
                    break;
                case ENCODE_FRAME:
                    encode(msg.arg1, (long)msg.obj);
                    break;
                case STOP_ENCODE:
                    stop();
                    break;
            }
        }
    }

}
