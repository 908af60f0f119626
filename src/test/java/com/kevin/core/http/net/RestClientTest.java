/*
 * Each test runs against a loopback HttpServer that stores each request body in received and
 * answers with the status and reply the test has set. Requests go to a single worker thread
 * through post or a direct submit, where buildSync().execute() blocks, and the test waits on the
 * Future with a timeout. setUp readies KlCore, utilcode and the configurator with no encryptor and
 * no proxy. tearDown clears both again, because a test may install its own and the configurator is
 * a shared instance.
 */
package com.kevin.core.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kevin.core.IRestProxy;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.config.RestClientConfigurator;
import com.kevin.core.http.net.exception.RestException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * RestClient against a small HTTP server on 127.0.0.1: the request it posts, the data it reads
 * back, the server time it keeps, and the BLOCK proxy that holds requests back.
 */
@RunWith(RobolectricTestRunner.class)

public class RestClientTest {

    /**
     * Filled from the data object of the reply, matching name and count by field name.
     */
    public static class Echo {
        String name;
        int count;
    }

    private HttpServer server;
    private String base;
    /**
     * Written on the server's thread, so atomic; it stays null until a request arrives, which is
     * how the block test proves nothing was sent.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * Volatile because the test writes these and the server thread reads them.
     */
    private volatile int status = 200;
    private volatile String reply;
    /**
     * One thread, so requests run one at a time in the order submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        KlCore.context = RuntimeEnvironment.getApplication();
        // in the app, utilcode's own provider does this from the merged manifest
        Utils.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stored before answering, so it is set by the time the client has its response.
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // the host stays the backend.url setting: RestCreator fixes it on first use for every test
        // the app's start sets its encryptor and block proxy: these tests give their own
        RestClientConfigurator.getInstance().withContext(KlCore.context).withEncrypt(null).withRestProxy(null).markReady();
    }

    @After
    public void tearDown() {
        RestClientConfigurator.getInstance().withEncrypt(null).withRestProxy(null);
        worker.shutdownNow();
        server.stop(0);
    }

    /** Runs the request off the main thread, as the app's jobs do. */
    private <T> Future<T> post(String path, Map<String, Object> params, RestClientBuilder extra, Class<T> type) {
        // Passing a builder lets a test add flagged params or its own params first.
        RestClientBuilder builder = extra != null ? extra : RestClient.builder();
        // an absolute address reaches this server whatever host RestCreator holds
        builder.setUrl(base + path);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                builder.addParam(e.getKey(), e.getValue());
            }
        }
        // A failure inside execute reaches the test as the cause of an ExecutionException from
        // Future.get.
        return worker.submit(() -> builder.buildSync(type).execute());
    }

    @Test
    public void postsTheParamsAndReadsTheDataAndTheServerTime() throws Exception {
        reply = "{\"code\":0,\"detail\":\"\",\"data\":{\"name\":\"kim\",\"count\":3},\"time\":1500}";
        // An array, so the lambda can write the time back.
        long[] serverTime = new long[1];
        Echo echo = null;
        // read at once on the same thread; the answers to requests the app still has running can
        // set the clock in between, so the reply is asked for again then
        for (int i = 0; i < 5 && !(serverTime[0] >= 1_500_000 && serverTime[0] < 1_510_000); i++) {
            RestClientBuilder builder = RestClient.builder();
            builder.setUrl(base + "matche/user/userApi/echo").addParam("user_id", 7);
            echo = worker.submit(() -> {
                Echo e = builder.buildSync(Echo.class).execute();
                serverTime[0] = ServerTimeManager.getInstance().getServerTime();
                return e;
            }).get(10, TimeUnit.SECONDS);
        }
        assertEquals("kim", echo.name);
        assertEquals(3, echo.count);
        // The param 7 goes into the JSON body as a number.
        assertEquals(7, JsonParser.parseString(received.get()).getAsJsonObject().get("user_id").getAsInt());
        // 1500 s from the server become the app's clock: 1 500 000 ms, not the device time
        assertTrue(String.valueOf(serverTime[0]), serverTime[0] >= 1_500_000 && serverTime[0] < 1_510_000);
    }

    @Test
    public void commonParamsOverrideTheCallerAndOnlyFlaggedValuesAreEncrypted() throws Exception {
        // getParams adds common params; encryptParams replaces the params it is given with one
        // sealed entry.
        RestClientConfigurator.getInstance().withEncrypt(new IEncrypt() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> common = new HashMap<>();
                common.put("token", "common");
                return common;
            }

            @Override
            public Map<String, Object> encryptParams(Map<String, Object> params) {
                Map<String, Object> sealed = new HashMap<>();
                // TreeMap sorts the keys, so the sealed text is the same on each run.
                sealed.put("sealed", new java.util.TreeMap<>(params).toString());
                return sealed;
            }
        });
        reply = "{\"code\":0,\"data\":{},\"time\":1}";
        // Flag false keeps plain out of encryption, while the token added with plain addParam is
        // encrypted.
        RestClientBuilder builder = RestClient.builder()
                .addParamWithFlag("plain", "p", false)
                .addParam("token", "caller");
        post("x", null, builder, Echo.class).get(10, TimeUnit.SECONDS);

        JsonObject body = JsonParser.parseString(received.get()).getAsJsonObject();
        assertEquals("p", body.get("plain").getAsString());
        // Only token was sealed, and it holds the common value, so the common params replaced the
        // caller's.
        assertEquals("{token=common}", body.get("sealed").getAsString());
        assertFalse(body.has("token"));
    }

    @Test
    public void requestsWaitWhileTheBlockProxyRunsAndFailuresReachIt() throws Exception {
        // The proxy reports running until the test flips this.
        AtomicBoolean running = new AtomicBoolean(true);
        AtomicReference<RestException> reported = new AtomicReference<>();
        RestClientConfigurator.getInstance().withRestProxy(new IRestProxy() {
            @Override
            public boolean isRunning() {
                return running.get();
            }

            @Override
            public void onRestError(@Nonnull RestException e) {
                reported.set(e);
            }
        });
        reply = "{\"code\":0,\"data\":{\"name\":\"late\"},\"time\":1}";
        Future<Echo> pending = post("late", null, null, Echo.class);
        try {
            pending.get(300, TimeUnit.MILLISECONDS);
            fail("sent while the proxy was running");
        } catch (TimeoutException expected) {
            // Still null: the request did not reach the server while the proxy ran.
            assertNull(received.get());
        }
        // Once the proxy stops, the held request goes out and completes.
        running.set(false);
        assertEquals("late", pending.get(10, TimeUnit.SECONDS).name);

        status = 500;
        // A 500 with a body that is not JSON.
        reply = "down";
        try {
            post("down", null, null, Echo.class).get(10, TimeUnit.SECONDS);
            fail("a 500 reply gave data");
        } catch (ExecutionException e) {
            // The exception given to the proxy is the same one execute threw.
            assertSame(reported.get(), e.getCause());
            assertEquals(500, reported.get().getCode());
        }
    }
}
