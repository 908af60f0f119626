/*
 * Adapts the library's ImageProcessSurfaceView to IRenderViewCallbackInternal; setRenderMode and
 * the bridge methods are not declared here, so they come from the parent view.
 */
package com.android.innoshortvideo.core.InnoMediaView;

import android.content.Context;
import android.view.View;

import sdk.android.innshortvideo.innimageprocess.output.IImageProcessHardwareBufferBridgeBase;
import sdk.android.innshortvideo.innimageprocess.output.IImageProcessSurfaceTextureListener;
import sdk.android.innshortvideo.innimageprocess.output.ImageProcessSurfaceView;

/**
 * The SurfaceView render view of an InnoMediaVideoView.
 */
public class ImageProcessSurfaceRenderView extends ImageProcessSurfaceView
        implements IRenderViewCallbackInternal, IImageProcessHardwareBufferBridgeBase {

    public ImageProcessSurfaceRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // The view itself is what a container adds to its layout.
        return this;
    }

    @Override
    public void setVideoRotation(int rotation) {
        // The value is forwarded as is, with no range check.
        setRenderRotation(rotation);
    }

    @Override
    public void setSurfaceTextureCallback(IImageProcessSurfaceTextureListener listener) {
        addSurfaceTextureListener(listener);
    }
}
