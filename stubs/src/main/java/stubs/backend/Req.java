package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (stubs.backend): one decoded API request (the plain keys of the
 * body merged with the decoded "params" value) and the caller it belongs to.
 */
final class Req {

    final String path;
    final JsonObject params;
    private final Accounts accounts;

    Req(String path, JsonObject params, Accounts accounts) {
        this.path = path;
        this.params = params;
        this.accounts = accounts;
    }

    /** The logged-in caller, found by the "token" common parameter. */
    Accounts.User me() {
        Accounts.User u = accounts.byToken(str("token", ""));
        if (u == null) {
            throw new ApiError(1001, "please log in again");
        }
        return u;
    }

    boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }

    String str(String key, String def) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    long lng(String key, long def) {
        return J.lng(params, key, def);
    }

    int integer(String key, int def) {
        return (int) lng(key, def);
    }

    double dbl(String key, double def) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        return e.getAsDouble();
    }

    /** A list value; a JSON text of a list (or one bare value) is accepted too. */
    JsonArray arr(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) {
                e = JsonParser.parseString(s);
            }
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray one = new JsonArray();
        one.add(e);
        return one;
    }

    List<Long> longs(String key) {
        List<Long> list = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            list.add(e.getAsLong());
        }
        return list;
    }

    /** A value that is a JSON object, given as an object or as its JSON text. */
    JsonObject obj(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            return s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : null;
        }
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A failed request: the envelope carries the code and detail (HTTP status stays 200). */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }
}
