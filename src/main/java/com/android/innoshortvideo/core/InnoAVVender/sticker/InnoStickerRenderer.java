/*
 * Runs face tracking through the native faceunity library on each camera frame and hands the
 * results to a StickerFilter, which draws the sticker onto the frame's texture. A frame passed to
 * onDrawFrame is checked, then queued tasks and status callbacks are handled, then the face is
 * tracked on the byte buffer. Landmarks and rotation are read for face 0 and passed to
 * StickerFilter.drawFrame together with the texture. Instances come from the nested Builder;
 * configureTracking applies tracking options and release tears the native state down. When
 * profiling is on, timings taken in onDrawFrame are averaged by updateFps and reported to an
 * optional debug listener every five frames.
 */
package com.android.innoshortvideo.core.InnoAVVender.sticker;

import android.content.Context;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVVender.InnoVenderBase;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderListener;
import com.faceunity.wrapper.faceunity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import sdk.android.innshortvideo.innimageprocess.filter.sticker.StickerFilter;

public class InnoStickerRenderer extends InnoVenderBase {

    /**
     * Created in the constructor and never replaced, so every frame and every sticker path go to
     * this one filter.
     */
    private StickerFilter imageFilter;
    private Context context;

    /**
     * Implemented by callers to receive the averages computed in updateFps; it is attached through
     * Builder.setDebugListener and may be null.
     */
    public interface OnFUDebugListener {
        /**
         * 回调当前的帧率和 faceunity 处理时间
         * @param fps 当前帧率
         * @param renderTime faceunity 渲染单帧时间，单位：ms
         */
        void onFpsChange(double fps, double renderTime);
    }

    private static final String TAG = InnoStickerRenderer.class.getSimpleName();

    public static final int DEFAULT_MODE = 1;

    private final static int TRACK_BUFFER_SIZE = 10;

    /**
     * Kept as float so the FPS and millisecond arithmetic in updateFps is done in floating point
     * rather than integer division.
     */
    private static final float NANOS_PER_MILLI = 1000000.0f;
    /**
     * Compared against the int frameCounter, which is promoted to float; small whole numbers
     * compare exactly, so the check fires on the fifth counted frame.
     */
    private static final float FPS_SAMPLE_COUNT = 5.0f;

    /* Faceunity resources */
    private final int[] itemHandles = new int[TRACK_BUFFER_SIZE];
    /**
     * Passed unchanged as the flags argument to both fuTrackFace and drawFrame.
     */
    private int inputFormat = 0; //Permite que se especifique la forma de la imagen a procesar.
    /* Facial recognition result */
    private float[] landmarks = new float[150];
    /**
     * Like landmarks, zeroed before each read in onDrawFrame, so a frame whose read writes nothing
     * passes zeros rather than the previous frame's values.
     */
    private float[] rotation = new float[4];

    /* Debug related */
    private int frameCounter = 0;
    /**
     * Zero means no sampling window has started; updateFps uses the first call only to set it.
     */
    private long fpsWindowStartNanos = 0;
    /**
     * Sum of per-frame tracking and drawing time in nanoseconds within the current window, cleared
     * each time an average is reported.
     */
    private long trackingNanos = 0;
    private boolean profilingEnabled = true;
    private long trackStartNanos = 0;
    private OnFUDebugListener debugListener;

    /**
     * Private, so instances are made only by Builder.build, which fills in the settings
     * afterwards.
     */
    private InnoStickerRenderer(Context context) {
        this.context = context;
        this.imageFilter = new StickerFilter(this.context);
    }

    /**
     * Resets the per-frame counter to 0, so the next drawFrame call receives 0 whatever
     * Builder.setFrameIndex gave. maxFaces must already hold the Builder value, which build sets.
     */
    public void configureTracking() {
        inputType = 0;
        faceunity.fuSetExpressionCalibration(2);
        faceunity.fuSetMaxFaces(maxFaces);
        setAsyncTrackFace(false); //tracking sincronizado o asincronizado
        setStrictTracking(false);
    }

    private void dispatchCallbacks() {
        updateFps();
        WeakReference<IVenderListener> listenerRef = this.listener;
        // The listener is held weakly; if it has been collected, status and error callbacks are
        // skipped, though errors are still logged.
        IVenderListener listener = listenerRef != null ? listenerRef.get() : null; //condicional simplificado
        int current = faceunity.fuIsTracking();
        // orientationFixed holds the last reported tracking status, so the listener hears only
        // changes, not the same value on every frame.
        if (listener != null && orientationFixed != current) {
            orientationFixed = current;
            listener.onTrackingStatusChanged(current);
        }
        int error = faceunity.fuGetSystemError();
        if (error != 0) {
            Log.e(TAG, "fuGetSystemErrorString " + faceunity.fuGetSystemErrorString(error));
        }
        if (listener != null && error != 0) {
            listener.onSystemError(faceunity.fuGetSystemErrorString(error));
        }
        // Drains queued work from the front, in order, on whichever thread calls onDrawFrame; the
        // emptiness check runs again after each task, so tasks queued while draining also run now.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    private void updateFps() {
        if (!profilingEnabled) {
            return;
        }
        if (fpsWindowStartNanos == 0) {
            fpsWindowStartNanos = System.nanoTime();
            return;
        }
        frameCounter++;
        if (frameCounter == FPS_SAMPLE_COUNT) {
            frameCounter = 0;
            long now = System.nanoTime();
            // Example: five frames spanning 100,000,000 ns average 20,000,000 ns each, so fps =
            // 1,000,000 × 1000 / 20,000,000 = 50.
            double fps = NANOS_PER_MILLI * 1000.0f / ((now - fpsWindowStartNanos) / FPS_SAMPLE_COUNT);
            fpsWindowStartNanos = now;
            // Example: 40,000,000 ns of accumulated tracking time / 5 / 1,000,000 gives 8 ms per
            // frame.
            double frameTime = trackingNanos / FPS_SAMPLE_COUNT / NANOS_PER_MILLI;
            trackingNanos = 0;
            if (debugListener != null) {
                debugListener.onFpsChange(fps, frameTime);
            }
        }
    }

    /**
     * Clears local handles and destroys all native items before shutting the library down; queued
     * tasks are dropped without being run.
     */
    public void release() {
        inputType = 0;
        Arrays.fill(itemHandles, 0);
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        faceunity.fuDone();
        pendingTasks.clear();
    }

    @Override
    public int onDrawFrame(byte[] bytes, int tex, int w, int h) {
        // Bad input returns 0 before callbacks, tracking or drawing, so queued tasks wait for the
        // next valid frame.
        if (tex <= 0 || bytes == null || w <= 0 || h <= 0) {
            Log.e(TAG, "onDrawFrame date null");
            return 0;
        }
        dispatchCallbacks();//回调是否正确 检测底层库能不能使用
        int flags = inputFormat;

        //track bundle
        if (profilingEnabled) {
            // Timing starts before tracking and ends after drawFrame, so renderTime covers both.
            trackStartNanos = System.nanoTime();
        }
        faceunity.fuTrackFace(bytes, flags, w, h);
        Arrays.fill(landmarks, 0);
        // Only face index 0 is read, so with maxFaces above 1 the filter still gets just the first
        // face. A return above 0 is taken to mean tracking produced landmarks.
        int isTracking = faceunity.fuGetFaceInfo(0, "landmarks", landmarks);
        int errrorCode = faceunity.fuGetSystemError();
        System.out.println(errrorCode);
        Arrays.fill(rotation, 0);
        faceunity.fuGetFaceInfo(0, "rotation_raw", rotation);

        if (isTracking > 0) {
            Log.e(TAG, "landmarks" + isTracking + landmarks[0] + ", " + landmarks[1]);
        }

        // inputType++ passes the current count and then increments it, so frames are numbered from
        // the Builder's frameIndex or from the 0 set by configureTracking.
        int rv = imageFilter.drawFrame(bytes, tex, flags, w, h, inputType++, landmarks, rotation, cameraFacing);

        //track bundle
        if (profilingEnabled) {
            trackingNanos += (System.nanoTime() - trackStartNanos);
        }
        return rv;
    }

    @Override
    public void setStickerPath(String sticker_Path) {
        imageFilter.setStickerPath(sticker_Path);
    }


    /**
     * Defaults: one face, frame index 0, input format 0, rotation 90, tracking flag 1.
     */
    public static class Builder {
        private Context context;
        private int maxFaces = 1;
        private int frameIndex = 0;
        private int inputFormat = 0;
        private int inputRotation = 90; //设置了旋转角度
        private int trackingFlag = 1;
        private OnFUDebugListener debugListener;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setMaxFaces(int i) {
            maxFaces = i;
            return this;
        }
        public Builder setFrameIndex(int frameIndex) {
            this.frameIndex = frameIndex;
            return this;
        }
        public Builder setInputFormat(int inputFormat) {
            this.inputFormat = inputFormat;
            return this;
        }
        public Builder setInputRotation(int inputRotation) {
            this.inputRotation = inputRotation;
            return this;
        }
        public Builder setTrackingFlag(int trackingFlag) {
            this.trackingFlag = trackingFlag;
            return this;
        }

        public Builder setDebugListener(OnFUDebugListener listener) {
            this.debugListener = listener;
            return this;
        }
        /**
         * Creates an InnoStickerRenderer with this Builder's settings
         */
        public InnoStickerRenderer build() {
            InnoStickerRenderer render = new InnoStickerRenderer(context);
            render.maxFaces = maxFaces;
            // frameIndex becomes the starting frame counter and trackingFlag becomes cameraFacing,
            // which drawFrame receives on every frame.
            render.inputType = frameIndex;
            render.inputFormat = inputFormat;
            render.inputRotation = inputRotation;
            render.cameraFacing = trackingFlag;
            render.debugListener = debugListener;
            return render;
        }
    }
}
