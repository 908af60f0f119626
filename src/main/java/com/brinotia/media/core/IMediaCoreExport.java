package com.brinotia.media.core;

import android.opengl.EGLContext;

/**
 * Encodes textures and PCM audio into a file, a GIF or a live stream.
 */
public interface IMediaCoreExport {

    void initEGLContext(EGLContext context);

    void initExportInfo(MediaCoreExportSetting setting, boolean isAsync);

    void sendAudioFrame(byte[] data, int offset, int size, long pts);

    void sendVideoFrame(int texId, long timeStamp, int width, int height);

    void setAudioPostProcess(boolean bOn);

    void setListener(IMediaCoreExportListener listener);

    void startExport(String filePath);

    void stopExport();
}
