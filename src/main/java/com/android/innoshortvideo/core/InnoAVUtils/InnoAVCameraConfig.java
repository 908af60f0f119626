/*
 * Holds the capture settings for a camera session: focus mode, front or back lens, capture
 * resolution, frame rate and camera type. Both non-copy constructors start from setDefaultParam,
 * and the resolution constructor then replaces only the resolution. Pixel width and height are not
 * stored; they are worked out from the resolution enum through InnoMediaUtils each time they are
 * read.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef.CameraType;
import com.android.innoshortvideo.core.InnoMediaTypeDef.VideoReslution;

/**
 * 相机采集初始化配置
 * @class : InnoAVCameraConfig
 **/
public class InnoAVCameraConfig {

    private boolean    mAutoFocus;          //是否自动聚焦
    private boolean    mFrontCamera;        //是否前置摄像头
    private VideoReslution mVideoRes;       //采集分辨率
    private int        mCameraFps;          //采集帧率
    private CameraType mCameraType;      //相机类型

    public InnoAVCameraConfig() {
        setDefaultParam();
    }

    public InnoAVCameraConfig(VideoReslution videoSize) {
        setDefaultParam();
        mVideoRes = videoSize;
    }

    /**
     * Copies all five fields from another config, reading the frame rate through getFps, so
     * setters called on either object afterwards do not affect the other.
     */
    public InnoAVCameraConfig(InnoAVCameraConfig cameraConfig) {
        this.mAutoFocus = cameraConfig.mAutoFocus;
        this.mFrontCamera = cameraConfig.mFrontCamera;
        this.mCameraFps = cameraConfig.getFps();
        this.mVideoRes = cameraConfig.mVideoRes;
        this.mCameraType = cameraConfig.mCameraType;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.mAutoFocus = autoFocus;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.mFrontCamera = frontCamera;
    }

    public void setVideoSize(VideoReslution videoSize) {
        this.mVideoRes = videoSize;
    }

    /**
     * Only the upper bound is enforced: 45 is stored as 30, while values from 10 to 30 and
     * anything under 10, including 0 or negatives, are kept as given.
     */
    public void setFps(int fps) {
        if (fps < 10) {
            mCameraFps = fps;
        } else if (fps > 30) {
            mCameraFps = 30;
        } else {
            mCameraFps = fps;
        }
    }

    /**
     * Public, so it can reset an existing config; it overwrites every field, including a
     * resolution passed to a constructor.
     */
    public void setDefaultParam() {
        mAutoFocus = false;
        mFrontCamera = true;
        mVideoRes = VideoReslution.R_960_540;
        mCameraFps = 30;
        mCameraType = CameraType.COMMON;
    }

    public int getFps() {
        return mCameraFps;
    }

    public boolean getFrontCamera() { return mFrontCamera;}

    public boolean getAutoFocus() {
        return mAutoFocus;
    }

    public int getCameraWidth() {
        // Resolves the enum to a size on every call and truncates it to int; no rounding to a
        // multiple of 16 happens here.
        InnoSize size = InnoMediaUtils.caculateVideoSize(mVideoRes);
        return (int) size.getWidth();
    }

    public int getCameraHeight() {
        InnoSize size = InnoMediaUtils.caculateVideoSize(mVideoRes);
        return (int) size.getHeight();
    }

    public CameraType getCameraType() {
        return mCameraType;
    }

    public void setCameraType(CameraType mCameraType) {
        this.mCameraType = mCameraType;
    }
}
