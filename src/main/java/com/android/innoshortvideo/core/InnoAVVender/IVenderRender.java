package com.android.innoshortvideo.core.InnoAVVender;

/**
 * A vendor renderer fed with each camera frame (NV21 bytes and its texture); it returns the
 * texture to show.
 */
public interface IVenderRender {

    void initVenderResource();

    void destoryVenderResource();

    void onCameraChange(int cameraFacing, int rotation);

    int onDrawFrame(byte[] img, int texId, int w, int h);
}
