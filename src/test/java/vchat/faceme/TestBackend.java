package vchat.faceme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The backend stand-in at the address the app reads at its start (the setting backend.url, which the
 * build gives the tests), started once per JVM; and running work off the main looper while it idles.
 */
public final class TestBackend {

    private static BackendServer server;
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private TestBackend() {
    }

    /** The address the app talks to, with the stand-in listening there. */
    public static String url() throws IOException {
        String url = System.getProperty("backend.url", "http://127.0.0.1:18089/");
        if (server == null) {
            try {
                server = BackendServer.start(URI.create(url).getPort());
            } catch (BindException sameJvm) {
                // another Robolectric sandbox of this JVM started it: its state is shared, and its
                // test-only reads are reached over HTTP
                server = BackendServer.remote(url);
            }
        }
        return url;
    }

    /** The stand-in (where another sandbox holds the port, that one reached over HTTP). */
    public static BackendServer server() throws IOException {
        url();
        return server;
    }

    public static <T> T off(Callable<T> task) throws Exception {
        Future<T> future = WORKER.submit(task);
        waitFor(future::isDone);
        return future.get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
