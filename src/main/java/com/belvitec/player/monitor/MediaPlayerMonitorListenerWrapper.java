package com.belvitec.player.monitor;

import android.os.Bundle;
import android.util.Log;

/**
 * The shared monitor listener of all player views. Each event is written to the log, one line
 * with its type and details.
 */
public class MediaPlayerMonitorListenerWrapper implements MediaPlayerMonitorListener {
    private static final String TAG = "MediaPlayerMonitor";
    private static final MediaPlayerMonitorListenerWrapper INSTANCE = new MediaPlayerMonitorListenerWrapper();

    public static MediaPlayerMonitorListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEvent(eventType type, Bundle info) {
        StringBuilder line = new StringBuilder(String.valueOf(type));
        if (info != null) {
            for (String key : info.keySet()) {
                line.append(' ').append(key).append('=').append(info.get(key));
            }
        }
        Log.i(TAG, line.toString());
    }
}
