// Stand-in for Agora's raw-data plugin io.agora.rtc.plugin.rawdata.MediaPreProcessing: the native
// hook into the engine's frames. No frames pass here, so there is nothing to release.
package io.agora.rtc.plugin.rawdata;

public class MediaPreProcessing {
    public static void releasePoint() {
    }
}
