package com.android.innoshortvideo.core.InnoAVFilter;

import sdk.android.innshortvideo.innimageprocess.filter.engine.EngineFilter;

/**
 * Engine effect filter with the time span (ms) it covers on the session's timeline.
 */
public class InnoEngineFilter extends EngineFilter {
    private long startTime = 0;
    private long endTime = Long.MAX_VALUE;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
