// Stand-in for the Pili player's com.pili.pldroid.player.PLOnSeekCompleteListener: a seek finished.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
