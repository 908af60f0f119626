/*
 * Describes one input clip for editing, either a file path or a Bitmap, with a start time, an end
 * time and a volume. Path constructors chain down to the four-argument one with start 0, end
 * Integer.MAX_VALUE and volume 1.0; Bitmap constructors leave the path null, the volume 0 and any
 * time they are not given at 0. The time getters turn negative starts into 0 and zero or negative
 * ends into Integer.MAX_VALUE, so an unset end reads as open-ended.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import android.graphics.Bitmap;

/**
 * 视频裁切信息设置
 *
 */
public class InnoAVMediaClipInfo {

    private String mFilePath;
    private Bitmap bitmap;
    private int mStartTime;
    private int mEndTime;
    private float mVolume;

    public InnoAVMediaClipInfo(String filePath) {
        this(filePath, 0);
    }

    public InnoAVMediaClipInfo(String filePath, int startTime) {
        this(filePath, startTime, Integer.MAX_VALUE);
    }

    public InnoAVMediaClipInfo(String filePath, int startTime, int endTime) {
        this(filePath, startTime, endTime, 1.0f);
    }

    public InnoAVMediaClipInfo(String filePath, int startTime, int endTime, float volume) {
        this.mFilePath = filePath;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mVolume = volume;
    }

    public InnoAVMediaClipInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public InnoAVMediaClipInfo(Bitmap bitmap,int startTime) {
        this.bitmap = bitmap;
        this.mStartTime=startTime;
    }

    public InnoAVMediaClipInfo(Bitmap bitmap,int startTime,int endTime) {
        this.bitmap = bitmap;
        this.mStartTime=startTime;
        this.mEndTime=endTime;
    }

    public String getPath() {
        return mFilePath;
    }

    public Bitmap getBitmap(){ return bitmap;}

    public int getStartTime() {
        return mStartTime > 0 ? mStartTime : 0;
    }

    public int getEndTime() {
        return mEndTime > 0 ? mEndTime : Integer.MAX_VALUE;
    }

    public float getVolume() {
        return mVolume;
    }
}
