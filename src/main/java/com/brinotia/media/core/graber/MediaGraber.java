/*
 * Wraps a native frame grabber held as a long handle. setDataSource opens a source and keeps its
 * handle, and the frame methods decode the frame at a time in microseconds into a Bitmap of the
 * requested size. Both frame methods return null while the handle is 0, meaning no source is open.
 */
package com.brinotia.media.core.graber;

import android.graphics.Bitmap;

public class MediaGraber {
    private long mGraberHandle = 0L;

    public Bitmap getFrameAtTime(long us, int outWidth, int outHeight, int format){
        if(mGraberHandle == 0){
            return null;
        }
        return _getFrameAtTime(mGraberHandle, us, outWidth, outHeight, format);
    }

    public Bitmap getFrameAtTime2(long us, int outWidth, int outHeight){
        if(mGraberHandle == 0){
            return null;
        }
        return _getFrameAtTime2(mGraberHandle, us, outWidth, outHeight);
    }

    public void release(){
        _release(mGraberHandle);
        mGraberHandle = 0;
    }

    public boolean setDataSource(String source){
        // An open source is released first, so each grabber holds at most one native handle.
        if(mGraberHandle != 0){
            _release(mGraberHandle);
            mGraberHandle = 0;
        }
        long handle = _setDataSource(source);
        // Any non-positive handle counts as failure, so a failed call also leaves the grabber with
        // no source.
        mGraberHandle = handle > 0 ? handle : 0;
        return mGraberHandle > 0;
    }

    private native long _setDataSource(String source);

    private native Bitmap _getFrameAtTime(long handle,long us, int outWidth, int outHeight, int format);

    private native Bitmap _getFrameAtTime2(long handle,long us, int outWidth, int outHeight);

    private native void _release(long handle);
}
