/*
 * Holds a still-picture session on top of BaseSession. setPicture creates one InnoAVImage, and
 * startPreview and stopPreview forward to it; until a picture is set, both do nothing.
 * setDataPreview swaps the preview view, unhooking the old one first, and rebuilds the pipeline
 * once a source and filter manager exist. A view size change then starts an ImagePicture source
 * that reports itself active.
 */
package com.android.innoshortvideo.core.InnoAVInterfaceExt;

import android.content.Context;

import com.android.innoshortvideo.core.InnoAVSource.InnoAVImage;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.IRenderViewCallbackInternal;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import sdk.android.innshortvideo.innimageprocess.input.ImagePicture;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

/**
 * Session for a still picture: preview goes through an InnoAVImage created by setPicture, while
 * source drives the render pipeline.
 */
public class PictureSessionExt extends BaseSession implements IInnoImageSessionExt {
    /**
     * Created by the first setPicture call and kept for the session's life; null until then.
     */
    private InnoAVImage picture;


    public PictureSessionExt(Context context) {
        super(context);
    }

    @Override
    public void setDataSource(TextureFrame textureFrame) {

    }

    @Override
    public void setDataPreview(InnoMediaVideoView innView) {
        // Unbinding the source and clearing the callback on the old view stops it from drawing
        // this source or reporting its size changes here.
        if (previewView != null) {
            previewView.bindToImageProcessSource(null);
            previewView.setInnoViewCallback(null);
        }
        previewView = innView;
        innView.setInnoViewCallback(viewCallback);
        if (source != null && filterManager != null) {
            changePipeline();
        }
    }

    private IRenderViewCallbackInternal.IInnoViewCallBack viewCallback = new IRenderViewCallbackInternal.IInnoViewCallBack() {
        @Override
        public void InnoViewSizeUpdated(int width, int height) {
            // Only an ImagePicture source is started, and only when its isActive call returns
            // true.
            if (PictureSessionExt.this.source != null && PictureSessionExt.this.source instanceof ImagePicture) {
                if (((ImagePicture) source).isActive()) {
                    ((ImagePicture) source).start();
                }
            }
        }

        @Override
        public void InnoViewRenderModeUpdated(InnoMediaTypeDef.RenderMode renderMode) {

        }
    };

    @Override
    public void savePicture(String outPath) {

    }

    @Override
    public void setLutFilter(String path) {

    }

    @Override
    public void setPicture(String picturePath) {
        // Only the first path is used; later calls return without replacing the image.
        if (picture != null) {
            return;
        }
        picture = new InnoAVImage(picturePath);
    }

    @Override
    public void startPreview() {
        if (picture != null) {
            picture.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (picture != null) {
            picture.stopPreview();
        }
    }
}
