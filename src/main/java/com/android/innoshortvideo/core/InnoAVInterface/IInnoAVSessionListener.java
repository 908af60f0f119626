package com.android.innoshortvideo.core.InnoAVInterface;

/**
 * Session status: 4000 progress (value = position in ms, totalValue = duration or -1), 4001 done,
 * -4001 failed; push sessions pass the pusher's own codes.
 */
public interface IInnoAVSessionListener {

    void onSessionStatus(int state, long value, long totalValue);
}
