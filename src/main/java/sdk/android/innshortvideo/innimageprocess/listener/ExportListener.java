package sdk.android.innshortvideo.innimageprocess.listener;

/**
 * Outcome of an exportable input's run; the duration is in milliseconds.
 */
public interface ExportListener {

    void onExportCompleted();

    void onExportFailed(Exception e);

    void onExportDuration(long duration);
}
