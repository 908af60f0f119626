package vchat.faceme.tasks;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import vchat.common.lanunchstarter.Task;

/**
 * FileDownloader, which fetches gifts, SVGA and H5 packages; it connects to its service when the
 * first download starts.
 */
public class InitDownloadTask extends Task {

    @Override
    public void run() {
        FileDownloader.setupOnApplicationOnCreate((Application) mContext);
    }
}
