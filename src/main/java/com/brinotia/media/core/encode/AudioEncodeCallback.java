/*
 * Receives each encoded audio buffer with its timestamp.
 */
package com.brinotia.media.core.encode;

public interface AudioEncodeCallback {

    void onAudioEncode(byte[] data, long pts);
}
