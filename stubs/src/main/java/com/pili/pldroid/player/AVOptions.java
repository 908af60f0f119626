// Stand-in for the Pili player's com.pili.pldroid.player.AVOptions: named integer player options.
// No option is set by the app, so every lookup gives its default.
package com.pili.pldroid.player;

public class AVOptions {
    public int getInteger(String key, int defaultValue) {
        return defaultValue;
    }
}
