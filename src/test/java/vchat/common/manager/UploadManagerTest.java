/*
 * Checks uploads end to end against the test backend: setUp logs in over HTTP and keeps the
 * returned token as a common request parameter, then each test uploads through UploadManager and
 * fetches the returned URL over plain HttpURLConnection to compare the bytes. All network calls go
 * through one worker thread with a 20-second limit, so they leave the test thread, and failures
 * thrown there reach the test as the original exception. The class runs with
 * ShadowNumericAddresses, so a host name is not treated as a numeric address as it would be under
 * Robolectric. A name without an extension must fail with a plain RuntimeException.
 */
package vchat.common.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.IEncrypt;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.config.RestClientConfigurator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import vchat.faceme.TestBackend;

/**
 * Uploads through the real OSS client to where the backend stand-in's upload token points, and the
 * URL the app keeps serving the same bytes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddresses.class)
public class UploadManagerTest {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Empty until setUp puts the login token in it; getParams reads it for each request.
     */
    private final Map<String, Object> common = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        KlCore.context = RuntimeEnvironment.getApplication();
        Utils.init(RuntimeEnvironment.getApplication());
        String base = TestBackend.url();
        // the token common parameter, as the app's own IEncrypt adds it for the logged-in user
        RestClientConfigurator.getInstance().withContext(KlCore.context)
                .withEncrypt(new IEncrypt() {
                    @Override
                    public Map<String, Object> getParams() {
                        // Each call gets its own copy, so a request that changes its parameters
                        // leaves the shared map as it was.
                        return new HashMap<>(common);
                    }

                    @Override
                    public Map<String, Object> encryptParams(Map<String, Object> params) {
                        // Parameters go out unchanged, with no encryption step.
                        return params;
                    }
                }).markReady();
        // The login runs on the worker and must finish before the token is read; a response
        // without a token field would fail here with a NullPointerException.
        JsonObject user = onWorker(() -> RestClient.builder().setUrl(base + "matche/user/userApi/AutoRegisterOrLoginUser")
                .addParam("login_account", "5550101").addParam("login_type", 1).buildSync(JsonObject.class).execute());
        common.put("token", user.get("token").getAsString());
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts a task still running after a timeout, so it doesn't block the
        // next test.
        worker.shutdownNow();
    }

    private <T> T onWorker(Callable<T> call) throws Exception {
        try {
            // A hung call ends in a TimeoutException after 20 seconds instead of blocking the test
            // run.
            return worker.submit(call).get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // The exception thrown inside the task comes out as itself rather than wrapped in
            // ExecutionException, which the exact-class check in the last test depends on.
            throw (Exception) e.getCause();
        }
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void uploadedBytesAndFilesAreServedBackAtTheirUrl() throws Exception {
        byte[] face = "a face, as jpeg bytes".getBytes(StandardCharsets.UTF_8);
        String faceUrl = onWorker(() -> UploadManager.INSTANCE.uploadBytes(face, "face.jpg"));
        // The returned URL keeps the extension of the given name, here .jpg.
        assertTrue(faceUrl, faceUrl.endsWith(".jpg"));
        assertArrayEquals(face, get(faceUrl));

        File voice = File.createTempFile("intro", ".aac");
        Files.write(voice.toPath(), "a voice intro".getBytes(StandardCharsets.UTF_8));
        // A file upload takes its extension from the file name, here .aac.
        String voiceUrl = onWorker(() -> UploadManager.INSTANCE.uploadFile(voice));
        assertTrue(voiceUrl, voiceUrl.endsWith(".aac"));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), get(voiceUrl));
    }

    @Test
    public void bytesWithoutAFileTypeAreRefusedBeforeAnyRequest() throws Exception {
        try {
            onWorker(() -> UploadManager.INSTANCE.uploadBytes(new byte[]{1}, "noextension"));
            // fail throws an AssertionError, which the RuntimeException catch below does not
            // catch, so the test fails if the upload goes through.
            fail("a name without a type was uploaded");
        } catch (RuntimeException e) {
            // Compares the exact class, so a subclass such as IllegalArgumentException would not
            // pass.
            assertEquals(RuntimeException.class, e.getClass());
        }
    }
}
