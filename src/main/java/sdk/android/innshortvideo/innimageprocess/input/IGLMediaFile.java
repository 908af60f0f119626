package sdk.android.innshortvideo.innimageprocess.input;

import java.util.List;

import sdk.android.innshortvideo.innimageprocess.listener.PlayerProgressListener;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

/**
 * A source that plays clips with background music. Times are in milliseconds; methods returning
 * int give 0 on success.
 */
public interface IGLMediaFile {

    int init(List<MediaClip> clips);

    void update(List<MediaClip> clips);

    int start();

    void pause();

    void resume();

    void reset();

    void release();

    int addMusic(String path, int start, int end);

    void reSeekBGM();

    int updateTimeStamp(int pts);

    void setMusicVolume(float volume);

    void setVolume(float volume);

    void setPlayerProgressListener(PlayerProgressListener listener);
}
