package com.belvitec.player.monitor;

import android.os.Bundle;

/**
 * Receives playback metrics from the player views: errors, first render, stalls and the end of
 * each play, each with its details in a Bundle.
 */
public interface MediaPlayerMonitorListener {

    enum eventType {
        MEDIAPLAYER_HWDECODER_ERROR,
        MEDIAPLAYER_PLAYER_ERROR,
        MEDIAPLAYER_NETWORK_ERROR,
        MEDIAPLAYER_FIRST_RENDER,
        MEDIAPLAYER_CATON,
        MEDIAPLAYER_ENDPLAY
    }

    void onEvent(eventType type, Bundle info);
}
