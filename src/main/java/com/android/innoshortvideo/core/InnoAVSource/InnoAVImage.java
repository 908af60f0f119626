/*
 * Wraps one still picture as a texture source for the processing chain. A picture can come from a
 * drawable resource, a file path or a bitmap, and the setPicture overloads load the new picture
 * and restart output. Each constructor creates the picture object, so the preview calls can use it
 * directly without a null check.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.content.Context;
import android.graphics.Bitmap;

import sdk.android.innshortvideo.innimageprocess.input.ImagePicture;
import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

public class InnoAVImage {

    private ImagePicture mImagePicture = null;
    public InnoAVImage(Context context, int drawableId) {
        mImagePicture = new ImagePicture(context, drawableId);
    }

    public InnoAVImage(String uri) {
        mImagePicture = new ImagePicture(uri);
    }

    public InnoAVImage(Bitmap bitmap) {
        mImagePicture = new ImagePicture(bitmap);
    }

    public TextureFrame getOutput() {
        return mImagePicture;
    }

    public void setPicture(int drawableId) {
        if (mImagePicture != null) {
            mImagePicture.loadResource(drawableId);
            // Restarting after each load pushes the new picture downstream.
            mImagePicture.start();
        }
    }

    public void setPicture(String uri) {
        if (mImagePicture != null) {
            mImagePicture.loadFile(uri);
            mImagePicture.start();
        }
    }

    public void setPicture(Bitmap bitmap) {
        if (mImagePicture != null) {
            mImagePicture.setBitmap(bitmap);
            mImagePicture.start();
        }
    }

    public void startPreview() {
        mImagePicture.start();
    }

    public void stopPreview() {
        mImagePicture.stop();
    }

}
