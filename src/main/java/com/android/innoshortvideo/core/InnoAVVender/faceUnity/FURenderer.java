/*
 * Drives FaceUnity for camera frames: init sets the face limit and tracking modes, each frame
 * first drains the queued tasks and then tracks faces in the NV21 bytes, and release destroys
 * FaceUnity's items and empties the queue. Instances come only from Builder, because the
 * constructor is private; build copies the builder's settings onto the renderer's own and
 * inherited fields.
 */
package com.android.innoshortvideo.core.InnoAVVender.faceUnity;

import android.content.Context;
import android.util.Log;

import com.android.innoshortvideo.core.InnoAVVender.BaseVenderRender;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.faceunity.wrapper.faceunity;

/**
 * Beauty camera renderer on FaceUnity: runs the queued tracking settings and tracks faces in each
 * preview frame; the texture shown is the one FaceUnity hands back, here the camera texture.
 */
public class FURenderer extends BaseVenderRender {
    private static final String TAG = "FURenderer";

    private final Context context;
    private final FaceUBeautyParams params;
    private boolean createContext;
    private boolean readBack;
    private int frameIndex;

    private FURenderer(Context context, FaceUBeautyParams params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public void initVenderResource() {
        // maxFaces is set by Builder, 1 unless setMaxFaces was called.
        faceunity.fuSetMaxFaces(maxFaces);
        setAsyncTrackFace(false);
        setStrictTracking(false);
    }

    @Override
    public void destoryVenderResource() {
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        // The queue is cleared so that tasks queued before release do not run on a later frame.
        pendingTasks.clear();
    }

    @Override
    public int onDrawFrame(byte[] img, int texId, int w, int h) {
        // Bad input returns the camera texture untouched and leaves the queued tasks waiting for
        // the next valid frame.
        if (img == null || w <= 0 || h <= 0) {
            return texId;
        }
        // remove(0) runs tasks in the order they were queued, on the thread calling onDrawFrame; a
        // task that queues another has it run in the same frame, because the loop checks again.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
        faceunity.fuTrackFace(img, inputType, w, h);
        // Errors are only logged; the frame still returns texId.
        int error = faceunity.fuGetSystemError();
        if (error != 0) {
            Log.e(TAG, "fuGetSystemErrorString " + faceunity.fuGetSystemErrorString(error));
        }
        return texId;
    }

    public static class Builder {
        private final Context context;
        private int maxFaces = 1;
        private boolean createContext = true;
        private boolean readBack;
        private int frameIndex;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public Builder setCreateContext(boolean createContext) {
            this.createContext = createContext;
            return this;
        }

        public Builder setReadBack(boolean readBack) {
            this.readBack = readBack;
            return this;
        }

        public Builder setFrameIndex(int frameIndex) {
            this.frameIndex = frameIndex;
            return this;
        }

        public FURenderer build(FaceUBeautyParams params) {
            FURenderer renderer = new FURenderer(context, params);
            renderer.maxFaces = maxFaces;
            renderer.createContext = createContext;
            renderer.readBack = readBack;
            renderer.frameIndex = frameIndex;
            return renderer;
        }
    }
}
