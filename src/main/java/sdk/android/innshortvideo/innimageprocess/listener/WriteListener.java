package sdk.android.innshortvideo.innimageprocess.listener;

/**
 * Outcome of a media writer.
 */
public interface WriteListener {

    void onWriteCompleted();

    void onWriteFailed(Exception e);

    void onWriteProgress(long offset, long total);
}
