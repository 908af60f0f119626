/*
 * Lets a preview container work with its render view through one type: get the Android View to
 * place, and set fit mode, rotation and a surface-texture listener; the nested callback carries
 * size and fit-mode changes back to a session.
 */
package com.android.innoshortvideo.core.InnoMediaView;

import android.view.View;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

import sdk.android.innshortvideo.innimageprocess.output.IImageProcessSurfaceTextureListener;

/**
 * The render view inside an InnoMediaVideoView.
 */
public interface IRenderViewCallbackInternal {

    /**
     * What a session hears from its preview.
     */
    interface IInnoViewCallBack {
        void InnoViewSizeUpdated(int width, int height);

        void InnoViewRenderModeUpdated(InnoMediaTypeDef.RenderMode renderMode);
    }

    View getView();

    boolean setRenderMode(int mode);

    void setVideoRotation(int rotation);

    void setSurfaceTextureCallback(IImageProcessSurfaceTextureListener listener);
}
