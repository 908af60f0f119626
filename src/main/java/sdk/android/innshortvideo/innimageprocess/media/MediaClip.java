package sdk.android.innshortvideo.innimageprocess.media;

import android.graphics.Bitmap;

/**
 * One clip of a source: a file path or a bitmap, the part of it used (start and end in
 * milliseconds) and its volume.
 */
public class MediaClip {
    private String path;
    private Bitmap bitmap;
    private int startTime;
    private int endTime;
    private float volume;

    public MediaClip(String path, int startTime, int endTime, float volume) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
    }

    public MediaClip(Bitmap bitmap, int startTime, int endTime, float volume) {
        this.bitmap = bitmap;
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * End minus start, never negative.
     */
    public int getDuration() {
        return Math.max(0, endTime - startTime);
    }
}
