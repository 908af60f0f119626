/*
 * Fetches a URL over OkHttp on a new background thread for each call, streams the body into a
 * temporary file beside the target, then moves that file into place. Progress, success and failure
 * are all posted through one main-thread Handler. The callback therefore runs on the main thread,
 * in the order the events were posted.
 */
package vchat.common.im;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a message's file (voice, video, image) to a local path. The transfer runs on its own
 * thread; the callbacks come on the main thread.
 */
public class MessageFileDownloadManager {

    /**
     * One client shared by all downloads, so they reuse its connection pool and dispatcher.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public interface IMessageDownload {
        void onSuccess(String path);

        void onProgress(int progress, int max);

        void onFailure(Throwable e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Writes url's body to path (written to path.tmp first, so a broken transfer leaves no file
     * at path) and reports path on success.
     */
    public void download(final String url, final String path, final IMessageDownload callback) {
        new Thread(() -> {
            File target = new File(path);
            File temp = new File(path + ".tmp");
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                Request request = new Request.Builder().url(url).build();
                try (Response response = HTTP.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException(url + " answered HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and that -1 is passed
                    // on to onProgress as max.
                    final int max = (int) body.contentLength();
                    int done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            final int progress = done;
                            // One progress post per chunk read; a 1 MB body read in full 8192-byte
                            // chunks gives 128 posts.
                            mainHandler.post(() -> callback.onProgress(progress, max));
                        }
                    }
                }
                // && binds before ||: this fails when an old file at path cannot be deleted, and
                // in that case the rename is skipped; otherwise it fails if the rename does.
                if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                    throw new IOException("cannot write " + path);
                }
                mainHandler.post(() -> callback.onSuccess(path));
            } catch (final IOException | RuntimeException e) {
                // Removes any partial temp file so a retry starts clean; the return value is
                // ignored.
                temp.delete();
                mainHandler.post(() -> callback.onFailure(e));
            }
        }, "message-download").start();
    }
}
