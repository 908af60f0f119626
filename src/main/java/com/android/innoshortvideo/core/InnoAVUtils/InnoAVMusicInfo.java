/*
 * Holds one background music track: file path, start and end time and volume, all fixed at
 * construction. A negative start reads as 0, while the end time is returned exactly as passed,
 * with no open-ended default.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

public class InnoAVMusicInfo {
    private String path;
    private int startTime;
    private int endTime;
    private float volume;


    public InnoAVMusicInfo(String path, int startTime, int endTime, float volume) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
    }

    public String getPath() {
        return path;
    }

    public int getStartTime() {
        return startTime < 0 ? 0 : startTime;
    }

    public int getEndTime() {
        return  endTime;
    }

    public float getVolume() {
        return volume;
    }
}
