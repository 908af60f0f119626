/*
 * Builds and launches a batch of file downloads through the FileDownloader library. Callers chain
 * create(), setListener(), addDownloads() and setParallel() to fill the builder's fields. build()
 * then hands the builder to MultiDownloadManager, whose constructor calls start() at once, so
 * downloads begin as soon as build() returns. start() turns each MultiDownload into a task, groups
 * the tasks in a FileDownloadQueueSet bound to one listener, and runs them together or one after
 * another. pause() later stops tasks through that same listener.
 */
package vchat.common.manager;

import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class MultiDownloadBuilder {

    /**
     * Callback for every task in the batch; when it is left null, the manager falls back to its
     * logging default listener.
     */
    FileDownloadListener listener;
    boolean autoStart;
    boolean parallel = false;
    int retryTimes = 0;

    /**
     * Entries keep call order, and in sequential mode that order is the download order; repeated
     * addDownloads() calls accumulate rather than replace.
     */
    List<MultiDownload> downloads = new ArrayList<>();

    public static MultiDownloadBuilder create() {
        return new MultiDownloadBuilder();
    }

    public MultiDownloadBuilder setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public MultiDownloadBuilder addDownloads(ArrayList<MultiDownload> downloads) {
        this.downloads.addAll(downloads);
        return this;
    }

    public MultiDownloadBuilder setParallel(boolean parallel) {
        this.parallel = parallel;
        return this;
    }

    /**
     * Constructing the manager already starts the downloads, so no separate start call is needed;
     * calling start() again builds a second queue set for the same entries.
     */
    public MultiDownloadManager build() {
        return new MultiDownloadManager(this);
    }

    public static class MultiDownload {
        String url;
        String path;

        public MultiDownload(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public class MultiDownloadManager {

        FileDownloadQueueSet queueSet;
        MultiDownloadBuilder builder;

        /**
         * Used when no listener was supplied; it only writes paused, progress, error and completed
         * events to the debug log and ignores the other callbacks.
         */
        final FileDownloadListener defaultListener = new FileDownloadListener() {
            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil.debug("alex_multidl", "taskId:" + task.getId() + "\r\n url" + task.getUrl() +
                        "\r\n soFar:" + soFarBytes + " total:" + totalBytes + "\r\n paused");
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil.debug("alex_multidl", "taskId:" + task.getId() + "\r\n url" + task.getUrl() +
                        "\r\n soFar:" + soFarBytes + " total:" + totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                LogUtil.debug("alex_multidl", "taskId:" + task.getId() + "\r\n url" + task.getUrl() + "\r\n error");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                LogUtil.debug("alex_multidl", "taskId:" + task.getId() + "\r\n url" + task.getUrl() + "\r\n completed");
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean fromBeginning, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };

        public MultiDownloadManager(MultiDownloadBuilder builder) {
            this.builder = builder;
            start();
        }

        public void start() {
            // pause() resolves the listener the same way, because the library pauses tasks by the
            // listener they were started with.
            queueSet = new FileDownloadQueueSet(builder.listener == null ? defaultListener : builder.listener);
            List<BaseDownloadTask> tasks = new ArrayList<>();


            List<MultiDownload> downloadList = builder.downloads;
            final int count = downloadList.size();
            for (int i = 0; i < count; i++) {
                MultiDownload download = downloadList.get(i);
                BaseDownloadTask task = FileDownloader.getImpl().create(download.url);
                // The URL becomes the task tag so listener callbacks can tell which entry a task
                // belongs to.
                task.setTag(download.url);
                // An empty or null path leaves the task on the library's default path.
                if (!TextUtils.isEmpty(download.getPath())) {
                    task.setPath(download.getPath());
                }
                tasks.add(task);
            }

            if (autoStart) {
                queueSet.disableCallbackProgressTimes();
            }

            queueSet.setAutoRetryTimes(retryTimes);

            // Parallel mode starts every task together; otherwise each task waits for the previous
            // one, in list order.
            if (builder.parallel) {
                queueSet.downloadTogether(tasks);
            } else {
                queueSet.downloadSequentially(tasks);
            }
            queueSet.start();
        }

        /**
         * Pauses every task bound to the same listener, so if the caller's listener is shared with
         * other downloads, those pause as well.
         */
        public void pause() {
            FileDownloader.getImpl().pause(builder.listener == null ? defaultListener : builder.listener);
        }
    }
}
