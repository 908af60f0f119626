package sdk.android.innshortvideo.innimageprocess.config;

/**
 * Playback switches shared by the media sources. With loop checking on, background music that
 * reaches its end starts again from its start position.
 */
public class PlaybackSettings {

    private static final boolean LOOP_CHECK_ENABLED = true;

    public static boolean isLoopCheckEnabled() {
        return LOOP_CHECK_ENABLED;
    }
}
