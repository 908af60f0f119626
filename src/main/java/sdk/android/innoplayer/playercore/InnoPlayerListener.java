package sdk.android.innoplayer.playercore;

/**
 * Player events: 1001 preparing, 1002 prepared, 1003 playing, 1006 complete, 1009 buffering begin,
 * 1010 buffering (arg1 = percent), 1011 buffering end, 2001 first frame shown, 2003 frame shown after
 * a seek, 3000 error (arg1, arg2 = the decoder's codes).
 */
public interface InnoPlayerListener {

    void onPlayerEvent(int what, int arg1, int arg2);
}
