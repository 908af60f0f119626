/*
 * Base renderer built on the faceunity native wrapper, with static helpers that read the v3 and AR
 * data bundles from assets and set up the SDK. The tracking and camera setters do not call the
 * native library directly. They wrap each state change and native call in a Runnable and append it
 * to pendingTasks, so the work happens whenever that list is run. After an orientation or camera
 * change the queued task recomputes rotationSteps from the updated fields. The draw methods and
 * effect setters here are defaults that do nothing, and the draw methods return 0.
 */
package com.android.innoshortvideo.core.InnoAVVender;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderController;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderListener;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Filter;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Makeup;
import com.faceunity.wrapper.faceunity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseVenderRender implements IVenderRender, IVenderController {
    private static final String TAG = "BaseVenderRender";
    /**
     * Starts at 2; setMaxFaces changes it only inside a queued task, not at call time.
     */
    protected int maxFaces = 2;
    protected boolean needsUpdate;
    protected int inputType = 0;
    /**
     * A plain ArrayList with no locking in this class; enqueue only appends to it.
     */
    protected ArrayList<Runnable> pendingTasks = new ArrayList();
    protected WeakReference<IVenderListener> listener = null;
    /**
     * volatile because onCameraChange reads it on the calling thread while queued tasks write it.
     */
    protected volatile int inputRotation = 270;
    protected volatile int outputRotation = 270;
    protected int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    protected int rotationSteps = 1;
    protected int orientation = 0;
    protected int orientationFixed = 0;

    public static final String V3_BUNDLE_NAME = "v3.bundle";
    public static final String FACE_BEAUTIFICATION_BUNDLE_NAME = "face_beautification.bundle";
    public static final String AR_DATA_BUNDLE_NAME = "ardata_ex.bundle";
    public static final String FXAA_BUNDLE_NAME = "fxaa.bundle";

    public static String getVersion() {
        return faceunity.fuGetVersion();
    }

    public static int getModuleCode() {
        return faceunity.fuGetModuleCode(0);
    }

    /**
     * The v3 bundle goes to fuSetup together with auth before the AR data is loaded. Any exception
     * is printed and swallowed, so the caller gets no sign of failure.
     */
    public static void initFURenderer(Context context, byte[] auth) {
        InputStream v3 = null;
        InputStream ar = null;
        try {
            Log.e(TAG, "fu sdk version " + faceunity.fuGetVersion());

            v3 = context.getAssets().open(V3_BUNDLE_NAME);

            // Sizes the buffer from available() and fills it with a single read.
            byte[] v3Data = new byte[v3.available()];
            v3.read(v3Data);
            v3.close();

            faceunity.fuSetup(v3Data, auth);

            ar = context.getAssets().open(AR_DATA_BUNDLE_NAME);
            byte[] arData = new byte[ar.available()];
            ar.read(arData);
            ar.close();

            faceunity.fuLoadExtendedARData(arData);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure; closeQuietly skips a stream that was never opened.
            closeQuietly(v3);
            closeQuietly(ar);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked cases: with inputRotation 270 and the front camera, orientation 90 gives 90/90 = 1.
     * With the back camera, orientation 270 gives (270-180)/90 = 1. With any other rotation and
     * the front camera, orientation 90 gives (90+180)/90 = 3.
     */
    protected int computeRotationSteps() {
        int step = 1;
        if (this.inputRotation == 270) {
            if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                step = this.orientation / 90;
            } else {
                step = (this.orientation - 180) / 90;
            }
        } else if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            step = (this.orientation + 180) / 90;
        } else {
            step = this.orientation / 90;
        }

        return step;
    }

    public void setAsyncTrackFace(final boolean async) {
        this.enqueue(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "setAsyncTrackFace " + async);
                faceunity.fuSetAsyncTrackFace(async ? 1 : 0);
            }
        });
    }

    public int onDrawFrame(byte[] img, int texId, int w, int h) {
        return 0;
    }

    public int onDrawFrame(byte[] img, int w, int h, int format, byte[] readBackARGB, int readBackW, int readBackH) {
        return 0;
    }

    public int onDrawFrameAvatar(byte[] img, int w, int h) {
        return 0;
    }

    public int onDrawFrame(int texId, int w, int h) {
        return 0;
    }

    public int onDrawFrame(byte[] img, int w, int h, byte[] readBackARGB, int readBackW, int readBackH) {
        return 0;
    }

    public int onDrawFrame(byte[] img, int w, int h) {
        return 0;
    }

    public int onDrawFrameBeautify(int texId, int w, int h) {
        return 0;
    }

    /**
     * Held weakly, so the renderer does not keep the listener alive.
     */
    public void setFUListener(IVenderListener listener) {
        this.listener = new WeakReference(listener);
    }

    public void setMaxFaces(final int maxFaces) {
        // Skips values that are zero or negative, or equal to the current count. The check uses
        // the value at call time, so two different calls made before the queue runs each queue a
        // task.
        if (this.maxFaces != maxFaces && maxFaces > 0) {
            this.enqueue(new Runnable() {
                @Override
                public void run() {
                    BaseVenderRender.this.maxFaces = maxFaces;
                    faceunity.fuSetMaxFaces(BaseVenderRender.this.maxFaces);
                }
            });
        }
    }

    public void setStrictTracking(final boolean strict) {
        this.enqueue(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setStrictTracking " + strict);
                faceunity.fuSetStrictTracking(strict ? 1 : 0);
            }
        });
    }

    public void changeInputType() {
        this.enqueue(new Runnable() {
            @Override
            public void run() {
                BaseVenderRender.this.inputType = 0;
            }
        });
    }

    public void setTrackOrientation(final int orientation) {
        // A nonzero orientationFixed blocks every change.
        if (this.orientationFixed == 0 && this.orientation != orientation) {
            this.enqueue(new Runnable() {
                @Override
                public void run() {
                    // The assignment stores the new orientation first and then passes it divided
                    // by 90, so 180 becomes 2. The next line must follow it, because
                    // computeRotationSteps reads the updated field.
                    faceunity.fuSetDefaultOrientation((BaseVenderRender.this.orientation = orientation) / 90);
                    BaseVenderRender.this.rotationSteps = BaseVenderRender.this.computeRotationSteps();
                }
            });
        }
    }

    public void onCameraChange(final int cameraFacing, final int rotation) {
        // Queues nothing when neither the facing nor the rotation differs from the current values.
        if (this.cameraFacing != cameraFacing || this.inputRotation != rotation) {
            this.enqueue(new Runnable() {
                @Override
                public void run() {
                    BaseVenderRender.this.inputType = 0;
                    BaseVenderRender.this.cameraFacing = cameraFacing;
                    // Input and output rotation are set to the same value, before rotationSteps is
                    // recomputed from it.
                    BaseVenderRender.this.outputRotation = BaseVenderRender.this.inputRotation = rotation;
                    faceunity.fuOnCameraChange();
                    BaseVenderRender.this.rotationSteps = BaseVenderRender.this.computeRotationSteps();
                }
            });
        }
    }

    /**
     * The lifecycle and effect methods below are empty defaults, so calling them on this class
     * changes nothing.
     */
    public void destoryVenderResource() {

    }

    public void initVenderResource() {

    }

    public void setBlurLevel(float blurLevel) {

    }

    public void setToothWhiten(float toothWhiten) {
    }

    public void setFilterLevel(float filterLevel) {

    }

    public void setFilter(Filter filter) {

    }

    public void setColor(float color) {

    }

    public void setRed(float red) {

    }

    public void setEyeBright(float eyeBright) {

    }

    public void skinReset() {

    }

    public void setCheekThinning(float cheekThinning) {

    }

    public void setFaceShape(float faceShape) {
    }

    public void setIntensityChin(float intensityChin) {

    }

    public void setIntensityForehead(float intensityForehead) {

    }

    public void setIntensityNose(float intensityNose) {
    }

    public void setIntensityMouth(float intensityMouth) {

    }

    public void setEyeEnlarge(float eyeEnlarge) {

    }

    public void setMakeup(Makeup makeup) {

    }

    public void setEffect(Effect effect) {

    }

    public void setMusicFilterTime(long musicFilterTime) {

    }

    public void setNormalFace() {
    }

    public void setNeedFaceBeauty(boolean needFaceBeauty) {

    }

    public void setNeedAnimoji3D(boolean needAnimoji3D) {

    }

    public void setSkinDetect(float skinDetect) {

    }

    public void setHeavyBlur(float heavyBlur) {

    }

    public void setStickerPath(String stickerPath) {

    }

    public void setMakeupLevel(int key, float makeupLevel) {

    }

    public void setFaceShapeLevel(float faceShapeLevel) {

    }

    /**
     * Only records the task; nothing runs until pendingTasks is processed.
     */
    protected void enqueue(Runnable runnable) {
        this.pendingTasks.add(runnable);
    }
}
