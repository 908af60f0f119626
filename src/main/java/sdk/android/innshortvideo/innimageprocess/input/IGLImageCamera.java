/*
 * Groups three kinds of calls behind one interface: music (adding returns an int, plus path,
 * position and volume), camera settings (position switch, focus, flash model returning a boolean,
 * frame rate, output size) and preview start, stop and resume.
 */
package sdk.android.innshortvideo.innimageprocess.input;

/**
 * Camera source controls, with background music played along.
 */
public interface IGLImageCamera {

    int addMusic(String path, int pos, int option);

    String getMusicPath();

    int getMusicCurPos();

    void setMusicVolume(float volume);

    void changeCameraPos();

    void enableAutoFocus(boolean autoFocus);

    boolean setFlashModel(int flashModel);

    void setTouchedFocus(float screenX, float screenY, float screenH);

    void setFrameRate(float frameRate);

    void setOutputSize(int width, int height);

    void startPreview();

    void stopPreview();

    void onResume();
}
