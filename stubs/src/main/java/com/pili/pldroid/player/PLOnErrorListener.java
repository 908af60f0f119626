// Stand-in for the Pili player's com.pili.pldroid.player.PLOnErrorListener: playback failed (return true when handled).
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
