// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAParser (an animation decoder and
// renderer). It reads the file from the app's assets or from a URL on a worker thread and reports
// the result on the main thread; it does not decode frames, so a non-empty file counts as loaded.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final class Companion {
        private final SVGAParser shared = new SVGAParser();

        private Companion() {
        }

        public SVGAParser shareParser() {
            return shared;
        }
    }

    public static final Companion Companion = new Companion();

    /** The companion's parser, as Kotlin callers name it. */
    public static SVGAParser shareParser() {
        return Companion.shareParser();
    }

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "svga-parser");
        t.setDaemon(true);
        return t;
    });
    private volatile Context context;

    private SVGAParser() {
    }

    /**
     * Assets can be read only after the parser has a context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        worker.execute(() -> {
            Context c = context;
            if (c == null) {
                deliver(null, callback);
                return;
            }
            try (InputStream in = c.getAssets().open(name)) {
                deliver(read(in), callback);
            } catch (IOException e) {
                deliver(null, callback);
            }
        });
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        worker.execute(() -> {
            try (InputStream in = url.openStream()) {
                deliver(read(in), callback);
            } catch (IOException e) {
                deliver(null, callback);
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void deliver(final byte[] data, final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (data == null || data.length == 0) {
                callback.onError();
            } else {
                callback.onComplete(new SVGAVideoEntity());
            }
        });
    }
}
