package sdk.android.innshortvideo.innimageprocess.listener;

/**
 * Camera status: 0 the camera could not be opened or failed, 1 frames are arriving.
 */
public interface IGLCameraListener {

    void onGLCameraStatus(int status);
}
