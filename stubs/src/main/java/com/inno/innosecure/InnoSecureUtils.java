package com.inno.innosecure;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the private native library com.inno.innosecure (libinnosecure), which encrypts the
 * request parameters. This one applies a plain scheme instead: the result is the UTF-8 bytes of the
 * JSON text; the caller (ParamsUtils, PCWebInterface) Base64-encodes them into the "params" value,
 * and the backend stand-in (stubs.backend) reverses both steps. The key is not used.
 */
public class InnoSecureUtils {

    public static byte[] secureSo(Context context, String json, String key) {
        return secureSo(context, json);
    }

    public static byte[] secureSo(Context context, String json) {
        return json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
    }
}
