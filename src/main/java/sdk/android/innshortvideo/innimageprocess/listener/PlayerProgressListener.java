package sdk.android.innshortvideo.innimageprocess.listener;

/**
 * Playback position of a media source, in milliseconds.
 */
public interface PlayerProgressListener {

    void onPlayerProgress(long positionMs, long durationMs);
}
