/*
 * Wraps one shared Gson instance for JSON serialization and parsing, returning null if that
 * instance is null. The Class-based parse turns any failure into null, while the Type-based one
 * catches only IllegalStateException.
 */
package com.kevin.core.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    static Gson gson = new Gson();

    /**
     * 将指定数据对象转换为JSON对象
     *
     * @param src 数据对象
     * @return json字符串
     */
    public static String toJson(Object src) {
        if (null != gson) {
            return gson.toJson(src);
        }
        return null;
    }

    /**
     * 将json字符串转换为指定的对象
     *
     * @param json json字符串
     * @param classOfT 类型
     * @return Bean
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (null != gson) {
            try {
                // Any exception here, including malformed JSON, is printed and becomes a null
                // result.
                return gson.fromJson(json, classOfT);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    public static Object fromJson(String json, Type type) {
        if (null != gson) {
            try {
                // Other parse exceptions, such as JsonSyntaxException, reach the caller.
                return gson.fromJson(json, type);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

}
