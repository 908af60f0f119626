/*
 * Receives status reports from a muxer, for pushing and for file writing.
 */
package com.brinotia.media.core.muxer;

public interface IMuxerListener {

    void onStatusPusher(int sucess, int ft, int dropNum);

    void onStatusWriteFile(int sucess, int ft, int dropNum);
}
