package com.android.innoshortvideo.core.InnoAVInterface;

/**
 * Camera status on the main thread: 0 failed, 1 frames arriving.
 */
public interface InnoAVCameraListener {

    void onAVCameraStatus(int status);
}
