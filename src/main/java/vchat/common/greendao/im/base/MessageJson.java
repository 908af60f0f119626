/*
 * Turns message beans into JSON bytes and back: encode and toJson write, decode and fromJson read,
 * and all four share one Gson instance. The Uri adapter writes a Uri as its string and parses it
 * back, so Uri fields survive the trip. Reading never throws on bad JSON; it logs and returns
 * null, which the beans' byte[] constructors take as a sign to keep their defaults.
 */
package vchat.common.greendao.im.base;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The JSON form the message beans travel in: Gson over the beans' @SerializedName fields, UTF-8,
 * with a Uri written as its string.
 */
public final class MessageJson {

    /**
     * Registered for the whole type hierarchy because real Uri objects are subclasses of the
     * abstract Uri, and an adapter for Uri alone would not match them.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Uri.class, new TypeAdapter<Uri>() {
                @Override
                public void write(JsonWriter out, Uri value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.toString());
                    }
                }

                @Override
                public Uri read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return Uri.parse(in.nextString());
                }
            })
            .create();

    private MessageJson() {
    }

    public static byte[] encode(Object bean) {
        return GSON.toJson(bean).getBytes(StandardCharsets.UTF_8);
    }

    public static String toJson(Object bean) {
        return GSON.toJson(bean);
    }

    /**
     * Null for null or malformed data, so a bean built from it keeps its defaults.
     */
    public static <T> T decode(byte[] data, Class<T> type) {
        if (data == null) {
            return null;
        }
        return fromJson(new String(data, StandardCharsets.UTF_8), type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        // Gson reports malformed input as a RuntimeException. Catching it here means a bad payload
        // is logged and yields null instead of throwing out of the decode.
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.e("MessageJson", "bad " + type.getSimpleName(), e);
            return null;
        }
    }
}
