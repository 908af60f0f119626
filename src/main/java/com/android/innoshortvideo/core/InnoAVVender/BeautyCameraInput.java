/*
 * Camera input that passes each preview frame through a vendor renderer before the base
 * GLImageCamera draws it. drawFrame works in two modes. While needOpenCamera is set, it releases
 * any old camera and opens a new one. It then sizes three callback buffers and installs a preview
 * callback that keeps the newest frame, then schedules texture update, frame-rate limiting and a
 * draw on the video process context. Otherwise it hands latestFrame and the input texture to the
 * renderer, and the base class draws the renderer's output texture. Renderer resources are created
 * once per open and released by stopPreview or destroy.
 */
package com.android.innoshortvideo.core.InnoAVVender;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderController;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.FURenderer;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoAVVender.sticker.InnoStickerRenderer;

import java.io.IOException;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;
import sdk.android.innshortvideo.innimageprocess.input.GLImageCamera;

public class BeautyCameraInput extends GLImageCamera {
    private IVenderRender renderer;
    private boolean resourcesInitialized = false;
    /**
     * Number of preview buffers kept in rotation with the camera.
     */
    private static final int MAX_BUFFERS = 3;
    /**
     * Written on the camera callback thread and read by drawFrame, hence volatile.
     */
    private volatile byte[] latestFrame;
    private byte[][] callbackBuffers;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;


    /**
     * The sensor mount orientation, recorded in onCameraOpened and passed to
     * renderer.onCameraChange.
     */
    private int cameraOrientation;


    // vendor 0 selects the FaceUnity renderer, any other value the sticker renderer
    public BeautyCameraInput(Context context, int vendor, FaceUBeautyParams params) {
        if (vendor == 0) {
            renderer = new FURenderer.Builder(context)
                    .setMaxFaces(2)
                    .setCreateContext(false)
                    .setReadBack(false)
                    .setFrameIndex(1)
                    .build(params);
        } else {
            renderer = new InnoStickerRenderer.Builder(context)
                    .setMaxFaces(2)
                    .setFrameIndex(1)
                    .build();
        }
    }


    public BeautyCameraInput(Context context, int cameraFacing, int orientation, int vendor, FaceUBeautyParams params) {
        super(cameraFacing, orientation);
       if (vendor == 0) {
            renderer = new FURenderer.Builder(context)
                    .setMaxFaces(2)
                    .setCreateContext(false)
                    .setReadBack(false)
                    .setFrameIndex(1)
                    .build(params);
        } else {
            renderer = new InnoStickerRenderer.Builder(context)
                    .setMaxFaces(2)
                    .setFrameIndex(1)
                    .build();
        }
    }


    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main() {\n" +
                "   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n" +
                "}\n";
    }

    @Override
    protected String getVertexShader() {
        // Transforms only the texture coordinate by u_Matrix; the vertex position passes through
        // unchanged.
        return "uniform mat4 u_Matrix;\n" +
                "attribute vec4 a_Positon;\n" +
                "attribute vec2 a_TexCoord;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main() {\n" +
                "   vec4 texPos = u_Matrix * vec4(a_TexCoord, 1, 1);\n" +
                "   v_TexCoord = texPos.xy;\n" +
                "   gl_Position = a_Positon;\n" +
                "}\n";
    }

    @Override
    protected void drawFrame() {
        if (needOpenCamera) {
            System.out.println("drawFrame stopPreview");
            if (camera != null) {
                camera.stopPreview();
                // Cleared so buffers are allocated again for the new camera's preview size.
                callbackBuffers = null;
                try {
                    camera.setPreviewTexture(null);
                    camera.setPreviewCallbackWithBuffer(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The release and nulling happen under the instance lock, the same lock
                // stopPreview and destroy use.
                synchronized (BeautyCameraInput.this) {
                    camera.release();
                    camera = null;
                }
            }
            camera = openCamera();
            // needOpenCamera stays set here, so the next drawFrame tries to open the camera again.
            if (camera == null) {
                if (cameraListener != null) cameraListener.onGLCameraStatus(0);
                return;
            }
            try {
                if (callbackBuffers == null) {
                    // Three bytes for every two pixels, so a 1280x720 preview needs 1,382,400
                    // bytes per buffer.
                    int nbytes = this.previewSize.width * this.previewSize.height * 3 / 2;
                    callbackBuffers = new byte[MAX_BUFFERS][nbytes];
                }
                camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        // A frame from a camera that has been replaced, or one arriving while a
                        // reopen is pending, triggers a draw and is not processed.
                        if (needOpenCamera || camera != BeautyCameraInput.this.camera) {
                            onDrawFrame();
                            return;
                        }
                        if (!previewStarted && cameraListener != null) {
                            cameraListener.onGLCameraStatus(1);
                        }
                        if (previewing) {
                            // Keeps the newest frame for the renderer and hands the buffer
                            // straight back so the camera always has buffers to fill.
                            latestFrame = data;
                            BeautyCameraInput.this.camera.addCallbackBuffer(data);
                            int times = 0;
                            // A false result means the block was not queued, and the frame is only
                            // logged.
                            if (!runAsyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
                                @Override
                                public void execute() {

                                    // getTimestamp is in nanoseconds, so dividing by 1000 gives
                                    // microseconds to match nowUs.
                                    long timestampUs = surfaceTexture.getTimestamp() / 1000L;
                                    long nowUs = System.nanoTime() / 1000L;
                                    // fall back to the system clock when the texture timestamp is more than a second off
                                    if (Math.abs(nowUs - timestampUs) > 1000000L) {
                                        timestampUs = nowUs;
                                    }
                                    try {
                                        // Exceptions from updating the texture are ignored, and
                                        // the frame is still marked dirty.
                                        surfaceTexture.updateTexImage();
                                        surfaceTexture.getTransformMatrix(transformMatrix);
                                    } catch (Exception e) {
                                    }
                                    markAsDirty();

                                    // The first frame sets the baseline, so mCurTimestampus counts
                                    // microseconds since the preview started.
                                    if (firstTimestamp == 0) {
                                        firstTimestamp = timestampUs;
                                    }

                                    mCurTimestampus = timestampUs - firstTimestamp;
                                    if (mCurTimestampus < 0) {
                                        return;
                                    }
                                    if(previewing) {
                                        // Drops the frame when the average rate so far exceeds
                                        // frameRate. For example, 30 frames drawn at 0.9 s gives
                                        // 33.3, which is above 30, so the frame is dropped. On the
                                        // first frame 0/0.0 is NaN, the comparison is false, and
                                        // the frame is kept.
                                        boolean needDrop = (fpsLimited && (drawnFrames / (mCurTimestampus / 1000000.0f) > frameRate));
                                        if (needDrop) {
                                            ++droppedFrames;
                                            Log.v("GLImageCamera", "the frame needs to be dropped. timeStamp(ms):" + (mCurTimestampus / 1000.0f));
                                        } else {
                                            ++drawnFrames;
                                            Log.v("GLImageCamera", "the frame needs to be keeped. timeStamp(ms):" + (mCurTimestampus / 1000.0f));
                                            onDrawFrame();
                                        }
                                    }

                                }
                            })) {
                                Log.w("GLImageCamera", "GPU OverLoad!, reTry count:" + times);
                            }
                        } else {
                            Log.w("GLImageCamera", "no capturing");
                        }
                    }
                });
                updateRenderSize(srcWidth, srcHeight);
                needOpenCamera = false;
                previewing = true;
                // Renderer resources are created only once until stopPreview or destroy clears the
                // flag.
                if (!resourcesInitialized) {
                    renderer.initVenderResource();
                    resourcesInitialized = true;
                }
                // Uses the facing and orientation that onCameraOpened recorded for the newly
                // opened camera.
                renderer.onCameraChange(cameraFacing, cameraOrientation);
                // Buffers are queued before startPreview so callbacks have somewhere to write from
                // the first frame.
                for (int i = 0; i < MAX_BUFFERS; i++) {
                    camera.addCallbackBuffer(callbackBuffers[i]);
                }
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (IOException ignored) {
                previewing = false;
                if (cameraListener != null) cameraListener.onGLCameraStatus(0);
            } catch (RuntimeException rr) {
                previewing = false;
                if (cameraListener != null) cameraListener.onGLCameraStatus(0);
            }
        } else {
            // The renderer returns its output texture, which replaces texture_in only for
            // super.drawFrame. The camera texture id is restored afterwards so the next frame
            // again uses the camera input.
            int oldTexId = texture_in;
            texture_in = renderer.onDrawFrame(latestFrame, texture_in, previewSize.width, previewSize.height);
            // Vertices are rebuilt before drawing whenever the render mode or the size changed.
            if (renderModeChanged || sizeChanged) {
                updateRenderVertices();
                sizeChanged = false;
                renderModeChanged = false;
            }
            super.drawFrame();
            texture_in = oldTexId;
        }
    }

    @Override
    public void destroy() {
        // Cleared first so callbacks that are still in flight stop scheduling draws.
        previewing = false;
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
                camera.setPreviewCallbackWithBuffer(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                camera.release();
                camera = null;
            }
        }
        if (surfaceTexture != null) {
            // The listener is removed before release so no frame callback arrives on a released
            // texture.
            surfaceTexture.setOnFrameAvailableListener(null);
            int sdkVersion = Build.VERSION.SDK_INT;
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (resourcesInitialized) {
            renderer.destoryVenderResource();
            resourcesInitialized = false;
        }
        // Deletes the camera input texture and resets it to 0, so a second destroy skips it.
        if (texture_in != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    @Override
    protected void onCameraOpened(int cameraId) {
        // Queries the camera info by id to learn its facing and sensor orientation.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        cameraFacing = cameraInfo.facing;
        cameraOrientation = cameraInfo.orientation;
    }


    public void stopPreview() {
        // Runs synchronously on the video process context, so it does not overlap the scheduled
        // frame blocks. Resetting firstTimestamp and drawnFrames restarts the frame-rate limit.
        runSyncOnVideoProcessContext(new ProcessQueue.ExecuteBlock() {
            @Override
            public void execute() {
                previewing = false;
                firstTimestamp = 0;
                drawnFrames = 0;
                if (camera != null) {
                    camera.stopPreview();
                    try {
                        camera.setPreviewTexture(null);
                        camera.setPreviewCallbackWithBuffer(null);
                    } catch (IOException ignored) {
                    }
                    synchronized (BeautyCameraInput.this) {
                        camera.release();
                        camera = null;
                    }
                }
                // Clearing the flag makes the next camera open initialise renderer resources
                // again.
                if (resourcesInitialized) {
                    renderer.destoryVenderResource();
                    resourcesInitialized = false;
                }
                // The music is paused rather than released, unlike destroy.
                if(musicPlayer != null && musicPlayer.isPlaying()){
                    musicPlayer.pause();

                }
            }
        });
    }

    @Override
    protected void bindInputTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
    }

    /**
     * Returns the renderer as a controller when it is one of the two vendor renderer types, and
     * null otherwise.
     */
    public IVenderController getController() {
        return (renderer instanceof FURenderer || renderer instanceof InnoStickerRenderer) ? (IVenderController) renderer : null;
    }

}
