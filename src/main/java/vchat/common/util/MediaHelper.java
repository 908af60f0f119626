package vchat.common.util;

import io.agora.rtc.plugin.rawdata.MediaDataObserverPlugin;

/**
 * Keeps the screen that receives captured frames of the remote video.
 */
public class MediaHelper {
    private static final MediaHelper instance = new MediaHelper();

    private MediaDataObserverPlugin.RemoteCaptureCallback captureCallback;

    public static MediaHelper getInstance() {
        return instance;
    }

    public void setCaptureCallback(MediaDataObserverPlugin.RemoteCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }
}
