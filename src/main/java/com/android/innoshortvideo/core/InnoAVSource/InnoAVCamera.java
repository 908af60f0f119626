/*
 * Builds and drives a preview camera that serves as a texture source for the processing chain,
 * either a plain GL camera or a beauty camera chosen by the configured camera type. The
 * constructor fixes the camera facing, output size, frame rate and autofocus from the config, or
 * from a default config when none is given. Later calls are passed on to the camera object, and
 * some of them also update the stored config. Camera status callbacks are posted through
 * HandlerListener to the listener set by setCameraListener.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.content.Context;
import android.view.Surface;

import com.android.innoshortvideo.core.InnoAVInterface.InnoAVCameraListener;
import com.android.innoshortvideo.core.InnoAVUtils.HandlerListener;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVVender.BeautyCameraInput;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderController;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import sdk.android.innshortvideo.innimageprocess.input.GLImageCamera;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;
import sdk.android.innshortvideo.innimageprocess.listener.IGLCameraListener;

public class InnoAVCamera implements IGLCameraListener{

    public final static String TAG = "InnoAVCamera";

    private GLImageCamera mCamera;
    private InnoAVCameraListener mAVCameraListener;
    private InnoAVCameraConfig mCameraConfig;
    /**
     * Fixed at ROTATION_90, so the output size is always set with width and height swapped.
     */
    private int mOritation = Surface.ROTATION_90;
    /**
     * Lets startPreview tell the first start from later restarts.
     */
    private boolean mIsCameraFirstStart = true;

    public InnoAVCamera(Context context, InnoAVCameraConfig config) {
        this(context, config, null);
    }

    public InnoAVCamera(Context context, InnoAVCameraConfig config, FaceUBeautyParams params) {
        initCamera(context, config, params);
    }

    private void initCamera(Context context, InnoAVCameraConfig config, FaceUBeautyParams params) {
        if (config != null) {
            mCameraConfig = config;
        } else {
            mCameraConfig = new InnoAVCameraConfig();
        }

        boolean isCameraFront = mCameraConfig.getFrontCamera();
        // Every type other than COMMON gets the beauty camera: the FU type uses vendor 0 and any
        // other type uses vendor 1.
        if(mCameraConfig.getCameraType() != InnoMediaTypeDef.CameraType.COMMON){
            int vendor = 1;
            if(mCameraConfig.getCameraType() == InnoMediaTypeDef.CameraType.FU){
                vendor = 0;
            }
            // The camera index is 0 for the front camera and 1 for the back one.
            mCamera = new BeautyCameraInput(context,isCameraFront?0:1,mOritation,vendor,params);
        }else{
            mCamera = new GLImageCamera(isCameraFront?0:1,mOritation);
        }

        // Surface rotation constants are 0 to 3, so even values mean 0 or 180 degrees and keep the
        // config width and height as they are; with the odd ROTATION_90 value, a 1280x720 config
        // gives an output size of 720x1280.
        if(mOritation %2 == 0) {
            mCamera.setOutputSize(mCameraConfig.getCameraWidth(), mCameraConfig.getCameraHeight());
        }else{
            mCamera.setOutputSize(mCameraConfig.getCameraHeight(), mCameraConfig.getCameraWidth());
        }
        mCamera.setFrameRate(mCameraConfig.getFps());
        mCamera.enableAutoFocus(mCameraConfig.getAutoFocus());
        mCamera.setCameraListener(this);
    }

    public void addBGM(String path, int startPosition, int endPosition) {
        if (mCamera != null) {
            mCamera.addMusic(path, startPosition, endPosition);
        }
    }

    public void enableAutoFocus(boolean enable) {
        if (mCamera != null) {
            mCamera.enableAutoFocus(enable);
        }
    }


    public void flash(InnoMediaTypeDef.Flash flash) {
        if(mCamera != null){
            // The enum ordinal is passed on, so the order of the Flash constants must match the
            // modes the camera expects.
            mCamera.setFlashModel(flash.ordinal());
        }
    }

    public void focus(int x, int y, int width, int height) {
        if (mCamera != null) {
            mCamera.focusAt(x, y, width, height);
        }
    }

    public TextureFrame getCamera() {
        return mCamera;
    }

    public IVenderController getFUController(){
        // Only the beauty camera has a vendor controller; the plain camera gives null.
        if(mCamera instanceof BeautyCameraInput){
            return ((BeautyCameraInput)mCamera).getController();
        }
        return null;
    }

    @Override
    public void onGLCameraStatus(final int status) {
        if (mAVCameraListener != null) {
            HandlerListener.getInstance().handle(new Runnable() {
                @Override
                public void run() {
                    mAVCameraListener.onAVCameraStatus(status);
                }
            });
        }
    }

    public void setBGMVolume(float volume) {
        if (mCamera != null) {
            mCamera.setMusicVolume(volume);
        }
    }

    public void setCameraListener(InnoAVCameraListener listener) {
        mAVCameraListener = listener;
    }

    public void setFrameRate(int frameRate) {
        // The config is updated even when there is no camera object.
        mCameraConfig.setFps(frameRate);
        if (mCamera != null) {
            mCamera.setFrameRate(frameRate);
        }
    }

    public void setIso(int iso) {
        if(mCamera != null){
            mCamera.setExposureCompensation(iso);
        }
    }

    public void startPreview() {
        if(mCamera != null){
            // The first start skips onResume; every later start resumes the camera before
            // previewing again.
            if (mIsCameraFirstStart) {
                mIsCameraFirstStart = false;
            } else {
                mCamera.onResume();
            }
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if(mCamera != null){
            mCamera.stopPreview();
        }
    }

    public void switchCamera() {
        // The stored facing flag is kept in step with the camera's actual position.
        mCameraConfig.setFrontCamera(!mCameraConfig.getFrontCamera());
        if(mCamera != null){
            mCamera.changeCameraPos();
        }
    }
}
