/*
 * Part of the stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient): the HTTP link to
 * the backend stand-in, which holds every user's inbox. The address is the system property
 * backend.url (default http://127.0.0.1:18089/). Each call posts a JSON body and returns the
 * answer's envelope {"code", "data", ...}; media files are put there as they are.
 */
package io.rong.imlib;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

final class BackendLink {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient HTTP = new OkHttpClient();

    private BackendLink() {
    }

    private static String baseUrl() {
        String base = System.getProperty("backend.url", "http://127.0.0.1:18089/");
        return base.endsWith("/") ? base : base + "/";
    }

    /** Stores the bytes at the backend stand-in under the path (PUT) and returns their URL. */
    static String put(String path, byte[] bytes) throws IOException {
        Request request = new Request.Builder()
                .url(baseUrl() + path)
                .put(RequestBody.create(MediaType.get("application/octet-stream"), bytes))
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(path + " answered HTTP " + response.code());
            }
            return baseUrl() + path;
        }
    }

    /** Fails on a network error, an HTTP error status or an answer that is not a JSON object. */
    static JSONObject post(String path, JSONObject body) throws IOException {
        Request request = new Request.Builder()
                .url(baseUrl() + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException(path + " answered HTTP " + response.code());
            }
            return new JSONObject(responseBody.string());
        } catch (JSONException e) {
            throw new IOException(path + " answered no JSON object", e);
        }
    }
}
