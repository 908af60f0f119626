/*
 * Runs one blocking POST request. It waits while the configured BLOCK proxy reports it is running,
 * turns the merged and encrypted parameters into JSON, posts them through RestCreator's service,
 * and parses the {code, detail, data, time} envelope. It then records the server time and returns
 * the body converted to the requested type. Any failure inside the request is wrapped as a
 * RestException, passed to the proxy, and rethrown.
 */
package com.kevin.core.http.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.kevin.core.IRestProxy;
import com.kevin.core.http.net.config.ClientConfigKeys;
import com.kevin.core.http.net.config.RestClientConfigurator;
import com.kevin.core.http.net.exception.RestException;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.ThreadChecker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.Response;

public class RestSyncClient<T> {

    static Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    private final String url;
    private final Map<String, Object> params;
    private final KLHttpMethod method;
    private final Class<T> responseType;


    public RestSyncClient(RestClientBuilder builder, Class<T> responseType) {
        this.url = builder.getUrl();
        // This is the builder's own map, not a copy; buildParams copies it into a fresh map before
        // changing anything.
        this.params = builder.getParams();
        this.method = builder.getMethod();
        this.responseType = responseType;
    }

    public final T execute() throws RestException {
        ThreadChecker.checkThread();

        IRestProxy proxy = (IRestProxy) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.BLOCK);
        if (proxy != null) {
            // Busy-waits, lowering this thread's priority and yielding, until the proxy stops
            // running; the lowered priority stays on the thread after the loop.
            while (proxy.isRunning()) {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                Thread.yield();
            }
        }

        // Thrown outside the try, so this error is neither wrapped as a RestException nor reported
        // to the proxy.
        if (method != KLHttpMethod.POST) {
            throw new RuntimeException("暂时只支持Post,如果有需求，提交给sam处理");
        }

        try {
            final RestService service = RestCreator.getService();
            Response<String> response;

            String json = gson.toJson(buildParams(params));

            LogUtil.print("sam", ">>>" + url);

            response = service.post(url, json).execute();
            LogUtil.print("sam", "<<<" + response.code() + "  " + url);
            if (response.isSuccessful()) {
                String content = response.body();

                BaseResult baseResult = gson.fromJson(content, BaseResult.class);
                // The server sends seconds and ServerTimeManager expects milliseconds; for
                // example, 100 becomes 100000.
                long serverTime = baseResult.time * 1000;
                ServerTimeManager.getInstance().setServerTime(serverTime);
                // A code other than 0 is the backend's refusal: callers read it and its detail.
                if (baseResult.code != 0) {
                    throw new RestException(new Throwable(baseResult.detail), baseResult.code, baseResult.detail);
                }

                String _raw;
                // IOriginal types receive the whole body. Other types receive only the data
                // object, and a missing data field ends as a RestException through the catch.
                if (IOriginal.class.isAssignableFrom(responseType)) {
                    _raw = content;
                } else {
                    _raw = gson.fromJson(content, BaseResult.class).data.toString();
                }

                LogUtil.print("sam", "<<<" + _raw);

                // A String response type returns the whole body, not _raw.
                if (String.class == responseType) {
                    return (T) content;
                }

                return gson.fromJson(_raw, responseType);
            } else {
                // A non-2xx status becomes an HttpException, which the catch below wraps.
                throw new HttpException(response);
            }
        } catch (Throwable throwable) {

            // A RestException thrown above passes through unchanged, so it keeps its code and
            // detail.
            RestException e = throwable instanceof RestException ? (RestException) throwable : new RestException(throwable);

            if (null != proxy) {
                proxy.onRestError(e);
            }

            throw e;
        }
    }

    /**
     * Merges the caller's parameters with IEncrypt's common ones, which win on equal keys, and
     * splits them by their ParamsEntity flag. Plain values count as to be encrypted. Unencrypted
     * values are added last, so they overwrite an encrypted result with the same key. For example,
     * {a: ParamsEntity(1, false), b: 2} gives encrypt {b: 2} and unencrypt {a: 1}.
     */
    private Map<String, Object> buildParams(Map<String, Object> params) {

        Map<String, Object> src = new HashMap<>();

        Map<String, Object> unencrypt = new HashMap<>();
        Map<String, Object> encrypt = new HashMap<>();

        Map<String, Object> result = new HashMap<>();

        if (params != null) {
            src.putAll(params);
        }

        IEncrypt iEncrypt = (IEncrypt) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.ENCRYPT);
        if (null != iEncrypt) {
            Map<String, Object> common = iEncrypt.getParams();
            if (common != null) {
                src.putAll(common);
            }
        }

        // 加密 或 不加密，分两拨
        for (String key : src.keySet()) {
            Object value = src.get(key);
            if (value instanceof ParamsEntity) {

                ParamsEntity parameter = (ParamsEntity) value;

                if (parameter.needEncrypt) {
                    encrypt.put(key, parameter.value);
                } else {
                    unencrypt.put(key, parameter.value);
                }
            } else {
                encrypt.put(key, value);
            }
        }

        // Without an IEncrypt, the group marked for encryption is sent as is, with its values
        // already unwrapped from ParamsEntity.
        Map<String, Object> encryptResult = null != iEncrypt ? iEncrypt.encryptParams(encrypt) : encrypt;

        if (null != encryptResult) {
            result.putAll(encryptResult);
        }
        result.putAll(unencrypt);

        return result;
    }

    /**
     * Response envelope; code 0 means success, and time is the server clock in seconds.
     */
    private static class BaseResult {
        @SerializedName("code")
        int code;
        @SerializedName("detail")
        String detail;
        @SerializedName("data")
        JsonObject data;
        @SerializedName("time")
        long time; //服务器时间，秒为单位
    }
}
