/*
 * Photo session over an ImagePicture source that also feeds a buffer output, so that one rendered
 * frame can be handed over as a Bitmap. changePipeline binds the preview as the base class does
 * and also attaches bufferOut to the end of the chain. savePicture registers the listener on
 * bufferOut and starts the picture, and the bitmap then comes back through onTakePhoto to the
 * caller's listener. The casts assume the source is an ImagePicture.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoBufferOut;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import java.util.ArrayList;

import sdk.android.innshortvideo.innimageprocess.gl.GLProcessContext;
import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;
import sdk.android.innshortvideo.innimageprocess.input.ImagePicture;
import sdk.android.innshortvideo.innimageprocess.output.ImageProcessBufferOut;

public class InnoPhotoSession extends InnoAVSessionBase implements ImageProcessBufferOut.OnTakePhotoListener{
    private IInnoBufferOut.IImageProcessListener photoListener;
    /**
     * Created in the constructor and kept for the whole session; it is released in destroy after
     * the base class resources.
     */
    private ImageProcessBufferOut bufferOut = null;

    public InnoPhotoSession(Context context) {
        super(context);
        bufferOut = new ImageProcessBufferOut(ImageProcessBufferOut.defaultTarget);
    }

    @Override
    protected void changePipeline() {
        ArrayList<BasicFilter> filterList = filterManager.listFilters();
        if (filterList.size() > 0) {
            BasicFilter target = filterList.get(filterList.size() - 1);
            if (preview != null) {
                preview.bindToImageProcessSource(target);
            }
            // With filters present, the last filter feeds bufferOut; with none, the source feeds
            // it directly at 668.
            target.addTarget(bufferOut);
        } else {
            if (preview != null) {
                preview.bindToImageProcessSource(source);
            }
            source.addTarget(bufferOut);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (this.bufferOut != null) {
            this.bufferOut.removeAllTarget();
            GLProcessContext.getInstance().release(this.bufferOut);
        }
    }

    @Override
    public void onTakePhoto(Bitmap bmp) {
        if (photoListener != null) {
            photoListener.saveImage(bmp);
        }
    }

    @Override
    public void savePicture(IInnoBufferOut.IImageProcessListener listener) {
        // Each call replaces the listener, so only the latest one receives the bitmap.
        photoListener = listener;
        if (this.bufferOut != null) {
            this.bufferOut.setOnTakePhotoListener(this);
        }

        // Starting the picture drives a frame through the chain toward bufferOut. A source that is
        // not an ImagePicture makes the cast throw ClassCastException.
        if (this.source != null) {
            ((ImagePicture) this.source).start();
        }
    }

    @Override
    public void setDataPreview(InnoMediaVideoView ivv) {
        if (preview != null) {
            preview.bindToImageProcessSource(null);
            preview.setInnoViewCallback(null);
        }
        this.preview = ivv;
        this.preview.setInnoViewCallback(viewCallback);

        // Unlike the base class, this also starts the picture after rebinding, so the new preview
        // is sent a frame.
        if (source != null && filterManager != null) {
            changePipeline();
            ((ImagePicture) source).start();
        }
    }
}
