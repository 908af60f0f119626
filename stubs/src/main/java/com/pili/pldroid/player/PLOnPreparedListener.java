// Stand-in for the Pili player's com.pili.pldroid.player.PLOnPreparedListener: the source is ready to play.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
