// Stand-in for the Pili player's com.pili.pldroid.player.PLOnInfoListener: a playback event (buffering, first frame).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
