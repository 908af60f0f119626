/*
 * Tests ProxyCacheServer against a local origin that serves a fixed 100 000-byte random clip. The
 * first test checks that the proxy URL is a loopback http address carrying the encoded origin URL.
 * It then checks that a fetch through it returns the clip and caches it in the background, and
 * that afterwards getProxyUrl gives a file URL while range requests through the proxy still work.
 * The second test checks that the file limit deletes the oldest file.
 */
package cache.proxy.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)

public class ProxyCacheServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer origin;
    private final byte[] video = new byte[100_000];
    private String videoUrl;

    @Before
    public void setUp() throws Exception {
        // Seeded, so the clip is the same on each run; random bytes make a shift at any offset
        // show.
        new Random(7).nextBytes(video);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/v/clip.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        origin.start();
        // The query holds '&' and a space, so the decode check must give back characters that need
        // escaping.
        videoUrl = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v/clip.mp4?t=1&u=a b";
    }

    @After
    public void tearDown() {
        origin.stop(0);
    }

    private ProxyCacheServer newServer(File dir, int maxFiles) {
        return new ProxyCacheServer.Builder(RuntimeEnvironment.getApplication())
                .cacheDirectory(dir).maxCacheFileCount(maxFiles).build();
    }

    private static byte[] get(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void proxyUrlServesTheOriginAndThenMapsToTheCachedFile() throws Exception {
        File dir = folder.newFolder("cache");
        ProxyCacheServer server = newServer(dir, 10);
        String proxyUrl = server.getProxyUrl(videoUrl);
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));
        assertEquals(videoUrl, ProxyCacheServer.decode(proxyUrl.substring(proxyUrl.indexOf('/', 7) + 1)));
        assertFalse(server.isCached(videoUrl));

        assertArrayEquals(video, get(proxyUrl, null));
        // Caching ends after the response has been read, so this polls up to 100 × 20 ms, about 2
        // s.
        for (int i = 0; i < 100 && !server.isCached(videoUrl); i++) {
            Thread.sleep(20);
        }
        assertTrue(server.isCached(videoUrl));
        String cachedUrl = server.getProxyUrl(videoUrl);
        assertEquals("file", Uri.parse(cachedUrl).getScheme());
        assertTrue(cachedUrl.endsWith(".mp4"));
        // bytes=99000- on 100 000 bytes asks for the last 1000, whose first byte is video[99000].
        byte[] tail = get(proxyUrl, "bytes=99000-");
        assertEquals(1000, tail.length);
        assertEquals(video[99000], tail[0]);
        server.shutdown();
    }

    @Test
    public void keepsOnlyTheNewestFilesUpToTheLimit() throws Exception {
        File dir = folder.newFolder("lru");
        File old = new File(dir, "old.mp4");
        assertTrue(old.createNewFile());
        // Set 60 s back so old is the oldest file; with a limit of 2, the cached clip makes a
        // third file, so old must be deleted.
        old.setLastModified(System.currentTimeMillis() - 60_000);
        File recent = new File(dir, "recent.mp4");
        assertTrue(recent.createNewFile());
        ProxyCacheServer server = newServer(dir, 2);
        get(server.getProxyUrl(videoUrl), null);
        // Deletion also happens in the background, hence the same polling.
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(server.isCached(videoUrl));
        assertTrue(recent.exists());
        assertFalse(old.exists());
        server.shutdown();
    }
}
