/*
 * Wraps a media-core processor so callers can open one media file, read its size and length, and
 * pull frames as bitmaps. setDataSource must succeed first: it caches the media info that the
 * getters and the frame rotation read, and until then they report zero or leave frames unrotated.
 * Both frame methods rotate the decoded frame by the stored rotation and hand back only the
 * rotated copy. release drops the processor, after which frame calls return null.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.android.innoshortvideo.core.InnoAVInterface.IMediaBaseProcessSession;
import com.brinotia.media.core.IMediaCoreBaseProcess;
import com.brinotia.media.core.MediaCoreBaseProcess;
import com.brinotia.media.core.base.MediaInfo;

public class BaseProcessSession implements IMediaBaseProcessSession {

    /**
     * Created eagerly and set to null only by release, which is how the frame methods tell a
     * released session apart.
     */
    private IMediaCoreBaseProcess baseProcess = new MediaCoreBaseProcess();
    /**
     * Filled only by a successful setDataSource; a failed call leaves the previous value in place.
     */
    private MediaInfo mediaInfo;
    public BaseProcessSession() {
    }

    @Override
    public long getDuration() {
        // Integer division by 1000, so a stored duration of 12,345,678 comes back as 12,345, and
        // an unopened session gives 0.
        return mediaInfo != null ? (mediaInfo.duration / 1000) : 0L;
    }

    @Override
    public Bitmap getFrameAtTime(long time, int width, int height, int filter) {
        if(baseProcess != null){
            Bitmap out = baseProcess.getFrameAtTime(time,width, height,filter);
            // Only a non-zero rotation is applied; a missing frame or missing media info returns
            // the frame as it is.
            if(out != null && mediaInfo != null && (int)mediaInfo.rotate != 0){
                int srcWidth = out.getWidth();
                int srcHeight = out.getHeight();
                // The cast truncates a fractional rotation, so 90.0 becomes 90.
                int rotationInt = (int) mediaInfo.rotate;

                Matrix matrix = new Matrix();
                matrix.setRotate(rotationInt);

                // createBitmap maps the whole frame through the rotation, so a 1280x720 frame
                // rotated by 90 comes back as 720x1280.
                Bitmap result = Bitmap.createBitmap(out, 0, 0, srcWidth, srcHeight, matrix, false);

                // The decoded frame is recycled once copied, so the caller owns only the rotated
                // bitmap.
                if(!out.isRecycled()){
                    out.recycle();
                }
                out = result;
                return out;
            }else{
                return out;
            }

        }
        return null;
    }

    @Override
    public Bitmap getFrameAtTime2(long time, int width, int height) {
        if(baseProcess!= null){
            Bitmap out = baseProcess.getFrameAtTime2(time,width,height);
            // Same rotation path as getFrameAtTime, applied to the frame from the processor's
            // second frame call.
            if(out != null && mediaInfo != null && (int)mediaInfo.rotate != 0){
                int srcWidth = out.getWidth();
                int srcHeight = out.getHeight();
                int rotationInt = (int)mediaInfo.rotate;

                Matrix matrix = new Matrix();
                matrix.setRotate(rotationInt);

                Bitmap result = Bitmap.createBitmap(out, 0, 0, srcWidth, srcHeight, matrix, false);
                if(!out.isRecycled()){
                    out.recycle();
                }
                out = result;
                return out;
            }else{
                return out;
            }
        }
        return null;
    }

    @Override
    public int getVideoHeight() {
        return mediaInfo != null ? mediaInfo.height : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaInfo != null ? mediaInfo.width : 0;
    }

    @Override
    public void release() {
        if(baseProcess != null){
            baseProcess.release();
            baseProcess = null;
        }
    }

    @Override
    public boolean setDataSource(String path) {
        // Media info is read only after the processor accepts the path.
        boolean ret = baseProcess.setDataSource(path);
        if(ret){
            mediaInfo = baseProcess.getMediaInfo();
            return true;
        }
        return false;
    }
}
