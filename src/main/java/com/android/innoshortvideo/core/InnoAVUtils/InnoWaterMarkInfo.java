/*
 * Holds one bitmap overlay with its position, width and the time window in which it applies.
 * Values are set only through the constructors and read back through the getters, since the class
 * has no setters.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import android.graphics.Bitmap;

public class InnoWaterMarkInfo {
    private Bitmap bitmap;//input
    private int startTime;//input
    /**
     * Defaults to Integer.MAX_VALUE, so with the four-argument constructor the window has no
     * practical upper end.
     */
    private int endTime = Integer.MAX_VALUE;//input
    private float x;          //input
    private float y;          //input
    private float width;      //input

    public InnoWaterMarkInfo() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }


    /**
     * Leaves startTime at 0 and endTime at Integer.MAX_VALUE.
     */
    public InnoWaterMarkInfo(Bitmap _bitmap, float _x, float _y, float _width) {
        this.bitmap = _bitmap;
        this.x = _x;
        this.y = _y;
        this.width = _width;
    }

    public InnoWaterMarkInfo(Bitmap _bitmap, int _starttime, int _endtime, float _x, float _y, float _width) {
        this.bitmap = _bitmap;
        this.startTime = _starttime;
        this.endTime = _endtime;
        this.x = _x;
        this.y = _y;
        this.width = _width;
    }
}
