package com.android.innoshortvideo.core.InnoAVInterface;

import android.graphics.Bitmap;

/**
 * Callbacks that hand processed frames out of a session.
 */
public interface IInnoBufferOut {

    interface IImageProcessListener {
        void saveImage(Bitmap bitmap);
    }

    interface ITakePhotoListener {
        void takePhoto(Bitmap bitmap);
    }

    interface IFrameBufferCallListener {
        void FrameBufferCome(int[] data, int width, int height, int flags, long timestamp);
    }
}
