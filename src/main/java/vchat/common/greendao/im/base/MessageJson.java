package vchat.common.greendao.im.base;

import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * The JSON form the message beans travel in: Gson over the bean's @SerializedName fields, UTF-8.
 */
public final class MessageJson {

    private static final Gson GSON = new Gson();

    private MessageJson() {
    }

    public static byte[] encode(Object bean) {
        return GSON.toJson(bean).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Null for null or malformed data, so a bean built from it keeps its defaults.
     */
    public static <T> T decode(byte[] data, Class<T> type) {
        if (data == null) {
            return null;
        }
        try {
            return GSON.fromJson(new String(data, StandardCharsets.UTF_8), type);
        } catch (RuntimeException e) {
            Log.e("MessageJson", "bad " + type.getSimpleName(), e);
            return null;
        }
    }
}
