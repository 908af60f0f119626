/*
 * Feeds an Android camera preview into an OpenGL external (OES) texture and draws it with a shader
 * that applies the SurfaceTexture transform matrix; it can also play background music alongside
 * the preview. Public calls such as startPreview, changeCameraPos, setRenderSize and
 * updateRenderMode mostly set flags (needOpenCamera, sizeChanged, renderModeChanged), and
 * drawFrame acts on them later by reopening the camera or rebuilding vertices. Each camera frame
 * arrives through onFrameAvailable. It queues a block on the video-process context that latches
 * the texture, rebases the timestamp on firstTimestamp, and then draws or drops the frame to hold
 * the set frame rate. initWithGLContext has to create surfaceTexture before drawFrame opens a
 * camera, because the preview is attached to it.
 */
package sdk.android.innshortvideo.innimageprocess.input;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.hardware.Camera;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue.ExecuteBlock;
import sdk.android.innshortvideo.innimageprocess.listener.IGLCameraListener;

/**
 * OpenGL相机图像以及常用属性对象，所有相机相关接口从此入
 */
@TargetApi(14)
public class GLImageCamera extends TextureFrame implements OnFrameAvailableListener,
        ErrorCallback, PreviewCallback, IGLImageCamera, ISrcRender {

    public static final String TAG = "GLImageCamera";
    /**
     * Render modes read by updateRenderVertices; CROP and unknown values leave the current
     * vertices as they are.
     */
    public static final int RENDER_MODE_STRETCH = 0;
    public static final int RENDER_MODE_FIT = 1;
    public static final int RENDER_MODE_FILL = 2;
    public static final int RENDER_MODE_CROP = 3;
    /**
     * Requested camera position, toggled by changeCameraPos and read by openCamera.
     */
    public static final int CAMERA_POS_BACK = 0;

    public static final int CAMERA_POS_FRONT = 1;
    /**
     * Values accepted by setFlashModel.
     */
    private static final int FLASH_MODE_OFF = 0;
    private static final int FLASH_MODE_ON = 1;
    private static final int FLASH_MODE_AUTO = 2;
    /// texture_id通道的矩阵变量
    protected static final String UNIFORM_MATRIX = "u_Matrix";
    /// 渲染模式，裁减、拉伸、铺满
    protected int renderMode;
    /// 音乐播放对象
    protected MediaPlayer musicPlayer;
    /// 通道矩阵的handle
    private int uniformMatrixHandle;
    /// 音乐路径以及起始时间、播放类型
    private String musicPath;
    /**
     * Music start position in milliseconds, reused by startPreview when it restarts a paused
     * player.
     */
    private int musicStartPos;
    private int musicOption;

    /// 相机打开后的实例
    protected Camera camera;
    /// 相机数据输出
    protected SurfaceTexture surfaceTexture;
    /// 相机的宽和高
    protected Size previewSize;
    /// 相机丢掉的帧数
    protected long droppedFrames;
    /// 丢帧率控制，用于控制实际的帧率和设置的帧率保持一致
    protected long drawnFrames;
    /// 相机的事件回调
    protected IGLCameraListener cameraListener;
    /// 原始帧数据的宽和高，和camera的实际宽和高不一定相同，需要特别注意
    protected int srcWidth;
    protected int srcHeight;
    /// texture_id通道的矩阵，数据在SurfaceTexture输出的数据中
    protected volatile float[] transformMatrix = new float[16];
    /// 相机位置
    private int cameraFacing = 0;
    /// 是否需要打开相机
    protected volatile boolean needOpenCamera = false;
    /// 相机是否有画面输出
    protected volatile boolean previewStarted = false;
    /// 相机输出图像的朝向
    private int orientation = 1;
    /// 上次相机时间戳和第一次时间戳
    private long lastTimestamp = 0;
    /**
     * Rendering proceeds from firstTimestamp, the base that the rest of this file reads and
     * writes.
     */
    private long startTimestamp = 0;
    /// 是否开启相机预览
    protected volatile boolean previewing = false;
    /// 设置帧率
    protected float frameRate = 30;
    /// 是否通过设置帧率进行调整丢帧率
    protected boolean fpsLimited = false;
    /// 开启相机时，图像裁减成特定的长宽输出，除了旋转一般不做后续处理
    protected int outputWidth = 720;
    /**
     * These initial values are overwritten by initFields with 1280x720 in both constructors.
     */
    protected int outputHeight = 1280;
    /// 推流时间戳的基准，每次场景变化都可能修改该值
    protected long firstTimestamp = 0;
    /// 曝光度
    private float exposure = -1.0f;

    ///对焦
    private int focusState = -1;
    /**
     * Read both by openCamera and by enableAutoFocus, so the choice survives a camera reopen.
     */
    private boolean autoFocusEnabled = false;

    /// 渲染横竖切换、渲染尺寸修改
    protected boolean sizeChanged = false;
    /**
     * Set by setRenderSize, setSrcRenderModeAndSize and updateRenderMode; drawFrame clears them
     * after rebuilding vertices.
     */
    protected boolean renderModeChanged = false;

    private float scale = 1.0F;

    /**
     * 构造函数，初始化相机相关参数
     */
    public GLImageCamera() {
        // Back camera position and orientation 0, so curRotation starts at 0.
        initFields(CAMERA_POS_BACK, 0);
    }

    /**
     * 添加音乐
     *
     * @param path 音乐本地路径
     * @param pos 播放位置
     * @param option 播放方式，目前支持循环播放
     */
    @Override
    public int addMusic(final String path, final int pos, final int option) {
        // Music is refused with -1, and nothing changes, unless a preview is running.
        if (!previewing) {
            return -1;
        }

        runSyncOnVideoProcessContext(new ExecuteBlock() {

            @Override
            public void execute() {
                musicPath = path;
                musicStartPos = pos;
                musicOption = option;

                // Clearing the time base makes the next camera frame the new zero point, so frame
                // timestamps restart together with the music.
                firstTimestamp = 0;
                drawnFrames = 0;
                // A null path removes the music: the player is released and no new one is made.
                if (musicPath == null) {
                    if (musicPlayer != null) {
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                    return;
                }
                // An existing player is stopped and reset to the idle state, which MediaPlayer
                // requires before setDataSource can be called again.
                if (musicPlayer == null) {
                    musicPlayer = new MediaPlayer();
                } else {
                    musicPlayer.stop();
                    musicPlayer.reset();
                }
                try {

                    Log.i("addMusic","music path:"+path);
                    musicPlayer.setDataSource(path);
                    musicPlayer.prepare();
                    // Looping is always enabled; the option argument is only stored.
                    musicPlayer.setLooping(true);
                    musicPlayer.start();
                    // Seeking happens after start and only for positive positions, so 0 or less
                    // starts from the beginning.
                    if (pos > 0) {
                        musicPlayer.seekTo(pos);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    /**
     * 切换摄像头
     */
    @Override
    public void changeCameraPos() {
        // Readies the shared GLProcessContext before work is posted to it.
        GLProcessContext.getInstance().prepare();
        runSyncOnVideoProcessContext(new ExecuteBlock() {

            @Override
            public void execute() {
                // A toggle that arrives while a reopen is still pending is ignored, so two quick
                // calls before drawFrame runs yield one switch, not two.
                if (needOpenCamera) {
                    return;
                }
                if (cameraFacing == CAMERA_POS_BACK) {
                    cameraFacing = CAMERA_POS_FRONT;
                } else {
                    cameraFacing = CAMERA_POS_BACK;
                }
                // The camera itself is reopened by the next drawFrame; clearing previewStarted
                // makes onFrameAvailable report status 1 to the listener.
                needOpenCamera = true;
                previewStarted = false;
            }
        });
    }
    /**
     * 删除相机实例、对应纹理数据以及音乐播放对象
     */
    @Override
    public void destroy() {
        super.destroy();
        // Cleared first so that frames still arriving return early from onFrameAvailable.
        previewing = false;
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Release is done under this object's monitor, the same lock drawFrame and stopPreview
            // hold around their release.
            synchronized (this) {
                camera.release();
                camera = null;
            }

        }
        if (surfaceTexture != null) {
            // The listener is detached before release so no callback reaches a released
            // SurfaceTexture.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // GLES calls act on the GL context current on the calling thread, which must be the one
        // that created texture_in.
        if (texture_in != 0) {
            int[] textures = new int[1];
            textures[0] = texture_in;
            GLES20.glDeleteTextures(1, textures, 0);
            texture_in = 0;
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * 绘制相机图像信息，根据标记位，实时刷新相机和设置渲染参数
     */
    @Override
    protected void drawFrame() {
        // Reopen pass: the old camera is closed, a new one is opened for cameraFacing, and nothing
        // is drawn in this pass.
        if (needOpenCamera) {
            if (camera != null) {
                camera.stopPreview();
                try {
                    camera.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synchronized (this) {
                    camera.release();
                    camera = null;
                }

            }
            camera = openCamera();
            // On a failed open needOpenCamera stays true, so every later drawFrame retries the
            // open; the listener gets status 0 each time.
            if (camera == null) {
                if (cameraListener != null) {
                    cameraListener.onGLCameraStatus(0);
                }
                return;
            }
            // Frames start to flow into surfaceTexture only after the listener is attached and the
            // preview has started.
            try {
                surfaceTexture.setOnFrameAvailableListener(this);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                previewing = true;
            } catch (IOException exception) {
                previewing = false;
                if (cameraListener != null) {
                    cameraListener.onGLCameraStatus(0);
                }
            } catch (RuntimeException exception) {
                previewing = false;
                if (cameraListener != null) {
                    cameraListener.onGLCameraStatus(0);
                }
            }
            // After a successful attach the render size is synced to the source size, which sets
            // sizeChanged when it differs.
            updateRenderSize(srcWidth, srcHeight);
            // Cleared even when the preview failed to start, unlike the failed-open path above.
            needOpenCamera = false;
        } else {
            // Pending size or mode changes rebuild the vertex quad before the frame is drawn, so
            // the change shows up on the next frame.
            if (renderModeChanged || sizeChanged) {
                updateRenderVertices();
                renderModeChanged = false;
                sizeChanged = false;
            }
            super.drawFrame();
        }
    }

    /**
     * 相机对焦
     * @param autoFocus 是否开启自动对焦
     */
    @Override
    public void enableAutoFocus(boolean autoFocus) {
        // The flag is stored at once so that a camera opened later applies it in openCamera, even
        // when no camera exists yet.
        this.autoFocusEnabled = autoFocus;
        this.runAsyncOnVideoProcessContext(new ExecuteBlock() {
            @Override
            public void execute() {
                // With no open camera only the flag changes.
                if (camera == null) return;
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous-video focus is preferred and plain auto is the fallback; when
                // disabled, fixed focus is used only if supported, otherwise the mode stays as it
                // was.
                if (GLImageCamera.this.autoFocusEnabled) {
                    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                } else {
                    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                    }
                }
                camera.setParameters(parameters);
            }
        });

    }

    /**
     * 查询音乐播放状态
     * @return 当前播放位置，没有播放对象时返回0
     */
    @Override
    public int getMusicCurPos() {
        if (musicPlayer != null) {
            return musicPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public String getMusicPath() {
        return musicPath;
    }

    /**
     * 获取程序句柄之后，增加了矩阵变量
     */
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The location of u_Matrix, into which passShaderValues loads the SurfaceTexture transform
        // each draw.
        uniformMatrixHandle = GLES20.glGetUniformLocation(this.programHandle, UNIFORM_MATRIX);
    }

    /**
     * 设置相机对应的纹理id，并初始化SurfaceTexture输出对象
     */
    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        int[] textures = new int[1];
        // The old SurfaceTexture is bound to the old texture id, so it is released before a new
        // texture is made.
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // Any earlier texture is deleted so that repeated initialisation does not leak texture
        // names.
        if (texture_in > 0) {
            textures[0] = texture_in;
            GLES20.glDeleteTextures(1, textures, 0);
        }
        // External textures can only be sampled through GL_TEXTURE_EXTERNAL_OES and a
        // samplerExternalOES in the shader, as getFragmentShader does.
        GLES20.glGenTextures(1, textures, 0);
        // 用OES扩展格式（external OES extension），来定义纹理
        //不能用GLTexture_2D
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // 线性插值
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
         /* 设置水平和垂直方向，超出转换函数 */
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        //保存纹理id
        texture_in = textures[0];
        // The new SurfaceTexture writes camera frames into texture_in; its frame listener is
        // attached only when drawFrame opens the camera.
        surfaceTexture = new SurfaceTexture(texture_in);
    }

    /**
     * @see PreviewCallback#onPreviewFrame(byte[], Camera)
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    /**
     * @see ErrorCallback#onError(int, Camera)
     */
    @Override
    public void onError(int error, Camera camera) {
        // Any camera driver error is passed on as status 0, the same code used for a failed open.
        if (cameraListener != null) {
            cameraListener.onGLCameraStatus(0);
        }
    }
    /**
     * 当时间戳更新后，将数据渲染或者丢掉，这是时间戳是上次相机更新的时间
     * @see OnFrameAvailableListener#onFrameAvailable(SurfaceTexture)
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Status 1 is sent only while previewStarted is false; startPreview and changeCameraPos
        // clear it.
        if (!previewStarted) {
            if (cameraListener != null) {
                cameraListener.onGLCameraStatus(1);
            }
        }

        if (!previewing) {
            return;
        }

        // SurfaceTexture timestamps are in nanoseconds; dividing by 1000 gives microseconds, the
        // unit used below.
        final long timestamp = surfaceTexture.getTimestamp() / 1000;
        boolean queued = false;

        // 如果没有排队，不停重试
        while (!queued) {
            queued = this.runAsyncOnVideoProcessContext(new ExecuteBlock() {

                @Override
                public void execute() {
                    long timeUs = timestamp;
                    long nowUs = System.nanoTime() / 1000;

                    // 以当前时间戳为时间基准，做时间容差
                    if (Math.abs(nowUs - timeUs) > 1000000) {
                        timeUs = nowUs;
                    }

                    try {
                        // updateTexImage latches the newest frame into texture_in and
                        // getTransformMatrix fills the matrix that passShaderValues uploads; a
                        // failure here is swallowed and the frame is still marked dirty.
                        GLImageCamera.this.surfaceTexture.updateTexImage();
                        GLImageCamera.this.surfaceTexture.getTransformMatrix(transformMatrix);
                    } catch (Exception e) {
                    }
                    markAsDirty();

                    /// 获取基准时间戳，起始时间戳为0，之间的其余时间均为相对时间
                    if (firstTimestamp == 0) {
                        firstTimestamp = timeUs;
                        drawnFrames = 0;
                    }

                    mCurTimestampus = timeUs - firstTimestamp;
                    // 时间戳已回退，丢掉这帧
                    if (mCurTimestampus < 0) {
                        return;
                    }

                    // Checked again because stopPreview may clear it between queuing this block
                    // and running it.
                    if (previewing) {
                        // 抽帧
                        double realFps = drawnFrames / (mCurTimestampus / 1000000f); //实际帧率
                        if (fpsLimited && realFps > frameRate) {
                            droppedFrames++;
                        } else {
                            drawnFrames++;
                            onDrawFrame();
                        }
                    }
                }
            });
            if (!queued) {
                Log.w(TAG, "GPU OverLoad!");
            }
        }
    }

    @Override
    public void onResume() {
        reInitialize();
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Only a real change is stored; the new size is used by openCamera to pick a preview size,
        // so it takes effect on the next camera open.
        if (outputWidth != width || outputHeight != height) {
            outputWidth = width;
            outputHeight = height;
            // The source size is seeded from the output size only while it was never set (both
            // still 0).
            if (srcWidth == 0 && srcHeight == 0) {
                srcWidth = outputWidth;
                srcHeight = outputHeight;
            }
        }
    }

    /**
     * 单独设置相机对象渲染大小，最好还是原始的大小
     */

    @Override
    public void setRenderSize(int width, int height) {
        // Only records the size; the vertices are rebuilt by the next drawFrame because
        // sizeChanged is set.
        this.width = width;
        this.height = height;

        sizeChanged = true;
    }

    @Override
    public void setSrcRenderModeAndSize(final int renderMode,
                                        final int width, final int height) {
        // Mode and source size are applied together in one block, so drawFrame never sees the new
        // mode with the old size.
        runSyncOnVideoProcessContext(new ExecuteBlock() {
            @Override
            public void execute() {
                if (GLImageCamera.this.renderMode != renderMode) {
                    GLImageCamera.this.renderMode = renderMode;
                    renderModeChanged = true;
                }
                srcWidth = width;
                srcHeight = height;
                updateRenderSize(srcWidth, srcHeight);
            }
        });
    }

    @Override
    public void setSrcRenderSize(final int width, final int height) {
        // Unlike setSrcRenderModeAndSize this is posted asynchronously, so the size may not be
        // applied yet when the call returns.
        runAsyncOnVideoProcessContext(new ExecuteBlock() {
            @Override
            public void execute() {
                srcWidth = width;
                srcHeight = height;
                updateRenderSize(srcWidth, srcHeight);
            }
        });

    }

    @Override
    public void setSrcRenderAspect(int width, int height) {

    }

    /**
     * 开启相机预览
     */
    @Override
    public void startPreview() {
        GLProcessContext.getInstance().prepare();

        runSyncOnVideoProcessContext(new ExecuteBlock() {

            @Override
            public void execute() {
                // A start request while a reopen is still pending is ignored.
                if (needOpenCamera) {
                    return;
                }
                needOpenCamera = true;
                previewStarted = false;

                // A paused player restarts from musicStartPos, not from where stopPreview paused
                // it.
                if (musicPlayer != null && !musicPlayer.isPlaying()) {
                    musicPlayer.seekTo(musicStartPos);
                    musicPlayer.start();
                }
                // The camera listener is attached only when drawFrame opens the camera, so no
                // camera frame can trigger drawing before then; the draw is requested here
                // directly.
                onDrawFrame();
            }
        });

    }

    /**
     * 停止相机预览
     */
    @Override
    public void stopPreview() {

        runSyncOnVideoProcessContext(new ExecuteBlock() {

            @Override
            public void execute() {
                // Cleared before the camera is released so that queued frame blocks skip drawing.
                previewing = false;
                // Resetting the time base makes the next preview start its timestamps from zero
                // again.
                firstTimestamp = 0;
                drawnFrames = 0;

                if (camera != null) {
                    camera.stopPreview();
                    try {
                        camera.setPreviewTexture(null);
                    } catch (IOException e) {
                    }
                    // Detaching the listener stops frame callbacks; surfaceTexture itself stays
                    // alive for a later startPreview.
                    surfaceTexture.setOnFrameAvailableListener(null);
                    synchronized (GLImageCamera.this) {
                        camera.release();
                        camera = null;
                    }

                }

                // The music is paused rather than stopped so that startPreview can start it again
                // without reloading.
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            }
        });
    }

    @Override
    public void updateRenderMode(final int renderMode) {
        // Only flags the change; the quad is rebuilt in the next drawFrame.
        runAsyncOnVideoProcessContext(new ExecuteBlock() {
            @Override
            public void execute() {
                if (GLImageCamera.this.renderMode != renderMode) {
                    GLImageCamera.this.renderMode = renderMode;
                    renderModeChanged = true;
                }
            }
        });
    }

    /**
     * 根据不同的渲染模式，生成相应顶点数据
     */
    @Override
    public void updateRenderVertices() {
        // Nothing is computed until openCamera has stored the accepted preview size.
        if (previewSize == null) {
            return;
        }

        float w = 0, h = 0;
        // An odd curRotation means the image is turned 90°, so the preview width and height swap.
        if (curRotation % 2 == 0) {
            w = previewSize.width;
            h = previewSize.height;
        } else {
            w = previewSize.height;
            h = previewSize.width;
        }

        float ratio1 = w / h; // 打开的相机的长宽，矩形
        float ratio2 = (float) getWidth() / (float) getHeight();  // 渲染的长宽，矩形

        float[] vertexArray = null;

        float x = 1.0f;
        float y = 1;
        // Vertices are in clip space, -1..1 on each axis; values above 1 reach past the viewport
        // and are cut off.
        switch (renderMode) {
            /// 拉伸模式
            case RENDER_MODE_STRETCH:
                vertexArray = new float[]{
                        -1.0f, -1.0f,
                        1.0f, -1.0f,
                        -1.0f, 1.0f,
                        1.0f, 1.0f,};
                setRenderVertices(vertexArray);
                break;

            // Letterbox: e.g. a 1280x720 preview with odd rotation gives ratio1 = 720/1280 =
            // 0.5625, and a 1080x1080 view gives ratio2 = 1, so x = 0.5625 and the image is
            // narrowed with bars at the sides.
            case RENDER_MODE_FIT:
                /// 宽的占满，高的往中间缩
                if (ratio1 > ratio2) {
                    y = ratio2 / ratio1;
                } else {
                    x = ratio1 / ratio2;
                }

                vertexArray = new float[]{
                        -x, -y,
                        x, -y,
                        -x, y,
                        x, y,};
                setRenderVertices(vertexArray);
                break;

            // Fill: with the same numbers y = 1/0.5625 ≈ 1.78, so the image covers the full width
            // and its top and bottom are cut off.
            case RENDER_MODE_FILL:
                /// 宽的往两边扩，高的往中间缩
                /// 让图像居中，且充满屏幕，状态是裁剪模式
                if (ratio1 > ratio2) {
                    x = ratio1 / ratio2;  //x>1
                } else {
                    y = ratio2 / ratio1;
                }

                vertexArray = new float[]{
                        -x, -y,
                        x, -y,
                        -x, y,
                        x, y,};
                setRenderVertices(vertexArray);
                break;

            case RENDER_MODE_CROP:
                break;

            default:
                break;
        }
    }

    /**
     * 初始化，操作camera的前后，横竖，裁剪大小，以及帧率
     */
    private void initFields(int cameraFacing, int orientation) {
        this.cameraFacing = cameraFacing;
        this.orientation = orientation;
        // Only the parity of orientation is kept, so 0 and 2 both mean 0 and 1 and 3 both mean 1.
        curRotation = this.orientation % 2;

        // Both constructors therefore start with 1280x720 output, 30 fps and frame limiting on.
        outputWidth = 1280;
        outputHeight = 720;
        frameRate = 30;
        fpsLimited = true;
    }

    /**
     * 打开相机，设置数据格式以及相机本身的参数等
     *
     * @return 成功则返回该实例，否则返回null
     */
    protected Camera openCamera() {
        Camera camera = null;
        int cameraId = 0;
        // With several cameras, the first camera index that matches the facing pairing below is
        // opened and the loop stops; with one camera the facing is ignored.
        int cameraCount = Camera.getNumberOfCameras();

        if (cameraCount > 1) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                // CAMERA_POS_BACK is paired with a camera whose info.facing is
                // CAMERA_FACING_FRONT, and CAMERA_POS_FRONT with CAMERA_FACING_BACK.
                if (cameraFacing == CAMERA_POS_BACK
                        && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                } else if (cameraFacing == CAMERA_POS_FRONT
                        && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                } else {
                    continue;
                }

                try {
                    Log.i(TAG, "begin open camera");
                    camera = Camera.open(i);
                    Log.i(TAG, "end open camera");
                } catch (RuntimeException e) {
                    Log.e(TAG, "open camera failed:" + e.getMessage());
                    return null;
                }

                break;
            }
        } else {
            Log.w(TAG, "only one camera, ignore camera pos");
            // With one camera, the requested facing is ignored. Camera.open() returns null when
            // there is no back-facing camera, which the check below handles; a camera that is busy
            // or not permitted throws, and is reported as a failed open as above.
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera failed:" + e.getMessage());
                return null;
            }
        }

        // Null also covers a scan that matched no camera, since camera is only set inside a match.
        if (camera == null) {
            return camera;
        }

        /// 设置camera参数
        Parameters parameters = camera.getParameters();

        // Flash, white balance and scene mode are each set to auto only when the device lists that
        // value.
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.contains(Parameters.FLASH_MODE_AUTO)) {
            Log.i(TAG, "support FLASH_MODE_OFF");
            parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
        }
        List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
        if (supportedWhiteBalance != null && supportedWhiteBalance.contains(Parameters.WHITE_BALANCE_AUTO)) {
            Log.i(TAG, "support WHITE_BALANCE_AUTO");
            parameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
        }
        List<String> supportedSceneModes = parameters.getSupportedSceneModes();
        if (supportedSceneModes != null && supportedSceneModes.contains(Parameters.SCENE_MODE_AUTO)) {
            Log.i(TAG, "support SCENE_MODE_AUTO");
            parameters.setSceneMode(Parameters.SCENE_MODE_AUTO);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if(this.autoFocusEnabled) {
            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                Log.i(TAG, "support FOCUS_MODE_CONTINUOUS_VIDEO");
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                Log.i(TAG, "support FOCUS_MODE_AUTO");
                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }
        }else{
            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_FIXED)) {
                Log.i(TAG, "support FOCUS_MODE_FIXED");
                parameters.setFocusMode(Parameters.FOCUS_MODE_FIXED);
            }
        }

        int bestPreviewIndex = -1;
        List<Size> collection = parameters.getSupportedPreviewSizes();
        // 选择宽高比最接近、其次面积最接近输出尺寸的预览尺寸
        float bestDiff = 100;
        float bestDiffSquare = 8294400;
        // Target aspect and area come from the output size, with width and height swapped when
        // curRotation is odd; e.g. 1280x720 with rotation 0 gives a ratio of 1.778 and an area of
        // 921600.
        float targetRatio = (float) (curRotation % 2 == 0 ? outputWidth : outputHeight) / (float) (curRotation % 2 == 0 ? outputHeight : outputWidth);
        float targetSquare = outputHeight * outputWidth;
        for (int i = 0; i < collection.size(); i++) {
            float squareSize = collection.get(i).width * collection.get(i).height;
            float ratio_diff = Math.abs((float) collection.get(i).width / collection.get(i).height - targetRatio);
            float diff_square = Math.abs(squareSize - targetSquare);
            // A size wins if its ratio is better by more than 0.01, or within 0.01 of the best
            // with a smaller area gap; e.g. 1920x1080 is taken first, then 1280x720 (same ratio,
            // area gap 0 against 1152000) replaces it.
            if (ratio_diff + 0.01 < bestDiff
                    || (Math.abs(ratio_diff - bestDiff) < 0.01 && diff_square < bestDiffSquare)) {
                bestDiffSquare = diff_square;
                bestDiff = ratio_diff;
                bestPreviewIndex = i;
            }
        }
        // An empty size list leaves the index at -1; the camera is released and the open fails.
        if (bestPreviewIndex < 0) {
            camera.release();
            return null;
        }

        // Subclass hook, called before the chosen parameters are applied.
        onCameraOpened(cameraId);

        Log.i(TAG, "set preview size, width:" + collection.get(bestPreviewIndex).width + " height:" + collection.get(bestPreviewIndex).height);
        parameters.setPreviewSize(collection.get(bestPreviewIndex).width, collection.get(bestPreviewIndex).height);

        List<int[]> supportedFpsRange = parameters.getSupportedPreviewFpsRange();
        for (int index = 0; index < supportedFpsRange.size(); index++) {
            if (frameRate * 1000 >= supportedFpsRange.get(index)[0]) {
                int maxFps = supportedFpsRange.get(index)[1];
            }
        }
        fpsLimited = true;
        // Exposure is a percentage with 50 as neutral; below 50 scales toward the minimum
        // compensation and above toward the maximum, e.g. 25 with a minimum of -12 gives -6.
        if(exposure != -1 && parameters.isAutoExposureLockSupported()){
            int minExposure = parameters.getMinExposureCompensation();
            int maxExposure = parameters.getMaxExposureCompensation();
            if(exposure <= 50)
                parameters.setExposureCompensation((int) ((float)(50 - exposure) / (float)50 * minExposure));
            else
                parameters.setExposureCompensation((int) ((float)(exposure - 50) / (float)50 * maxExposure));
        }

        // If the second attempt also throws, the camera is released and null is returned.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "set camera parameter failed, use default camera config");
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e1) {
                e1.printStackTrace();
                Log.i(TAG, " set camera parameter failed.\n");
                camera.release();
                camera = null;
            }
        }
        // The preview size is read back from the camera, because updateRenderVertices uses the
        // size the driver accepted.
        if (camera != null) {
            camera.setErrorCallback(this);
            previewSize = camera.getParameters().getPreviewSize();
        }
        return camera;
    }

    /**
     * 设置相机的回调参数
     * @param cameraListener
     */
    public void setCameraListener(IGLCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 更新渲染尺寸
     */
    protected void updateRenderSize(int srcWidth, int srcHeight) {
        // Only a real change calls setRenderSize, so sizeChanged is not set needlessly.
        if (getWidth() != srcWidth || getHeight() != srcHeight) {
            setRenderSize(srcWidth, srcHeight);
        }
    }

    /**
     * 相机打开后执行该回调参数
     * @param cameraId 相机它id
     */
    protected void onCameraOpened(int cameraId) {

    }

    /**
     * 设置曝光度，单位是百分比
     * @param exposure 曝光度
     */
    public void setExposureCompensation(int exposure) {
        // Only stored; applied by openCamera on the next camera open.
        this.exposure = exposure;
    }

    /**
     * 绑定纹理id
     */
    protected void bindInputTexture() {
        // Texture unit 0 matches the value passShaderValues loads into textureHandle.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        /// OES，绑成相机的纹理格式
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture_in);
    }

    /**
     * 构造函数，因没有打开相机给默认参数
     * @param cameraFacing
     * @param orientation
     */
    public GLImageCamera(int cameraFacing, int orientation) {
        initFields(cameraFacing, orientation);
    }

    /**
     * @see IGLImageCamera#setMusicVolume(float)
     */
    @Override
    public void setMusicVolume(float volume) {
    }

    /**
     * 获取片段着色器
     * @return 着色器代码
     */
    @Override
    protected String getFragmentShader() {
        // The extension directive and samplerExternalOES are required to sample the
        // GL_TEXTURE_EXTERNAL_OES texture bound in bindInputTexture.
        return "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES u_Texture0;\nvarying vec2 v_TexCoord;\nvoid main() {\n   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n}\n";
    }

    /**
     * 获取顶点着色器
     * @return 着色器代码
     */
    @Override
    protected String getVertexShader() {
        // Texture coordinates are multiplied by u_Matrix, the SurfaceTexture transform, while
        // positions pass through unchanged.
        return "uniform mat4 u_Matrix;\nattribute vec4 a_Positon;\nattribute vec2 a_TexCoord;\nvarying vec2 v_TexCoord;\nvoid main() {\n   vec4 texPos = u_Matrix * vec4(a_TexCoord, 1, 1);\n   v_TexCoord = texPos.xy;\n   gl_Position = a_Positon;\n}\n";
    }

    /**
     * 传入顶点屏幕坐标、纹理坐标以及纹理矩阵
     */
    @Override
    protected void passShaderValues() {
        ((Buffer) renderVertices).position(0);
        // Stride 8 bytes means two packed floats per vertex, x and y.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);

        ((Buffer) textureVertices[curRotation]).position(0);
        // The texture-coordinate set is chosen by curRotation, so the image rotation is set here
        // and not in the matrix.
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        bindInputTexture();
        GLES20.glUniform1i(textureHandle, 0);
        // Uploads the matrix filled by the last getTransformMatrix call in onFrameAvailable.
        GLES20.glUniformMatrix4fv(uniformMatrixHandle, 1, false, transformMatrix, 0);
    }

    /**
     * 给相机添加焦点
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @param x 坐标x
     * @param y 坐标y
     */
    public void focusAt(final int screenWidth, final int screenHeight, final int x, final int y) {
        if (camera == null) return;
        this.runAsyncOnVideoProcessContext(new ExecuteBlock() {
            @Override
            public void execute() {
                List<String> flashModes = camera.getParameters().getSupportedFlashModes();
                if(flashModes == null || flashModes.isEmpty()){
                    return;
                }
                // A 200-pixel square centred on the touch point, in screen pixels.
                Rect focusRect = new Rect(x - 100, y - 100, x + 100, y + 100);
                // Screen pixels map to camera-area units from -1000 to 1000 with integer division;
                // e.g. on a 1080-wide screen, x = 540 gives left = 440*2000/1080 - 1000 = -186 and
                // right = 185.
                int left = focusRect.left * 2000 / screenWidth - 1000;
                int top = focusRect.top * 2000 / screenHeight - 1000;
                int right = focusRect.right * 2000 / screenWidth - 1000;
                int bottom = focusRect.bottom * 2000 / screenHeight - 1000;
                //限制在(-1000,-1000)到(1000,1000)的相机坐标范围内
                left = left < -1000 ? -1000 : left;
                top = top < -1000 ? -1000 : top;
                right = right > 1000 ? 1000 : right;
                bottom = bottom > 1000 ? 1000 : bottom;
                Rect targetFocusRect = new Rect(left, top, right, bottom);

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                Log.d(TAG, "parameters.getMaxNumFocusAreas() : " + parameters.getMaxNumFocusAreas());
                // Focus areas are set only when the device supports at least one; otherwise only
                // the focus mode changes.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(targetFocusRect, 1000));
                    parameters.setFocusAreas(focusAreas);
                }

                try {
                    // Any focus run in progress is cancelled before the new area is applied and a
                    // one-shot auto focus starts.
                    camera.cancelAutoFocus();
                    camera.setParameters(parameters);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean state, Camera cam) {
                            // When the one-shot focus ends, focus goes back to continuous video,
                            // or auto if that is missing, using the same parameters object.
                            camera.cancelAutoFocus();

                            List<String> focusModes = parameters.getSupportedFocusModes();
                            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            } else if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                            }
                            camera.setParameters(parameters);
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public boolean setFlashModel(final int flashModel){
        // With no open camera nothing changes and true is returned.
        if(this.camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();

            if (flashModes == null || flashModes.isEmpty()) {
                return false;
            }
            if (flashModel == FLASH_MODE_OFF && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else if (flashModel == FLASH_MODE_ON && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                // ON sets torch mode, which keeps the light on continuously during preview, but
                // only when the device lists FLASH_MODE_ON.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (flashModel == FLASH_MODE_AUTO && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            // If the requested mode is not supported, the parameters are written back unchanged
            // and true is still returned.
            camera.setParameters(parameters);
        }
        return true;
    }

    @Override
    public void setTouchedFocus(float screenX, float screenY, float screenH) {

    }
}
