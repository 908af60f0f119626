package vchat.faceme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.OrderPayer;
import vchat.common.manager.VipManager;
import vchat.common.util.FMUtil;

/**
 * The backend stand-in at the address the app reads at its start (the setting backend.url, which the
 * build gives the tests), started once per JVM; and running work off the main looper while it idles.
 */
public final class TestBackend {

    private static BackendServer server;
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static Application app;

    private TestBackend() {
    }

    /** The address the app talks to, with the stand-in listening there; called first in a test. */
    public static String url() throws IOException {
        Application current = RuntimeEnvironment.getApplication();
        if (current != null && current != app) {
            app = current;
            newInstall();
        }
        String url = System.getProperty("backend.url", "http://127.0.0.1:18089/");
        if (server == null) {
            try {
                server = BackendServer.start(URI.create(url).getPort());
                OrderPayer.install(server);
            } catch (BindException sameJvm) {
                // another Robolectric sandbox of this JVM started it: its state is shared, and its
                // test-only reads are reached over HTTP
                server = BackendServer.remote(url);
            }
        }
        return url;
    }

    /**
     * The earlier test's user logs out the app's own way (IM connection closed, user, match and call
     * caches cleared, screens finished; the login screen it opens is not this test's), and
     * ButterKnife's static click guard, whose re-enable went with that test's main loop, is on.
     * Then the start ends as on a device, where the tasks the app leaves for its main thread's first
     * idle moments (IM set-up and connect, analytics, ads) run before anyone can touch a screen.
     */
    private static void newInstall() {
        try {
            Field guard = DebouncingOnClickListener.class.getDeclaredField("enabled");
            guard.setAccessible(true);
            guard.setBoolean(null, true);
            FMUtil.logout();
            // the logout forgets the VIP figures only for a user the app's analytics saw log in;
            // the tests log in at the backend directly
            VipManager.Companion.getInstance().invalidate();
            releaseWaitsForDroppedAnswers();
            // EventBus hands events posted on other threads to the main thread one message at a
            // time; one dropped with the earlier test's main loop would hold back every later event
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Handler mainPoster = (Handler) poster.get(EventBus.getDefault());
            Field active = HandlerPoster.class.getDeclaredField("handlerActive");
            active.setAccessible(true);
            synchronized (mainPoster) {
                if (active.getBoolean(mainPoster)) {
                    mainPoster.sendMessage(mainPoster.obtainMessage());
                }
            }
            Field idleHandlers = MessageQueue.class.getDeclaredField("mIdleHandlers");
            idleHandlers.setAccessible(true);
            MessageQueue queue = Looper.getMainLooper().getQueue();
            for (int i = 0; i < 10 && !((List<?>) idleHandlers.get(queue)).isEmpty(); i++) {
                // idle handlers run when the looper goes idle after a message
                new Handler(Looper.getMainLooper()).post(() -> { });
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The end of a test drops what was still queued on the main looper, so an app thread that was
     * waiting there for an answer (the IM client's callbacks come on the main thread) would wait for
     * ever, and with it every later task of the single-thread scheduler it runs on. On a device the
     * answer comes; here the wait is interrupted, which the app's waits take as giving up.
     */
    private static void releaseWaitsForDroppedAnswers() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().startsWith("vchat.")) {
                    String waiting = stack[i - 1].getClassName() + "." + stack[i - 1].getMethodName();
                    if ((waiting.equals("java.util.concurrent.CountDownLatch.await") || waiting.equals("java.lang.Object.wait"))
                            && !stack[i].getClassName().startsWith("vchat.common.lanunchstarter.")) {
                        thread.getKey().interrupt();
                    }
                    break;
                }
            }
        }
    }

    /** The stand-in (where another sandbox holds the port, that one reached over HTTP). */
    public static BackendServer server() throws IOException {
        url();
        return server;
    }

    /** A device joins this RTC channel at the backend stand-in (as the RTC stand-in reports a join). */
    public static void rtcJoin(String channel, long uid) throws Exception {
        rtc("join", channel, uid);
    }

    /** A device leaves this RTC channel at the backend stand-in (as the RTC stand-in reports a leave). */
    public static void rtcLeave(String channel, long uid) throws Exception {
        rtc("leave", channel, uid);
    }

    private static void rtc(String op, String channel, long uid) throws Exception {
        off(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(url() + "rtc/" + op).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"channel\":\"" + channel + "\",\"uid\":" + uid + "}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        });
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
