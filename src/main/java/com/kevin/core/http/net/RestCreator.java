/*
 * Builds one shared Retrofit service from RestClientConfigurator settings using nested holder
 * classes. getService loads RestServiceHolder, which loads RetrofitHolder, which loads
 * OkHttpHolder. The JVM initializes each holder's static fields once, on first use, so every
 * setting read here must be in the configurator before the first getService call. Later changes
 * are not picked up, except by the hostname verifier, which reads API_HOST and TRUST_HOSTNAME
 * again on every check.
 */
package com.kevin.core.http.net;

import android.content.Context;
import android.text.TextUtils;

import com.kevin.core.http.net.config.ClientConfigKeys;
import com.kevin.core.http.net.config.RestClientConfigurator;
import com.kevin.core.http.net.interceptors.CacheInterceptor;
import com.kevin.core.http.net.interceptors.HeaderInterceptor;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RestCreator {

    public static RestService getService() {
        return RestServiceHolder.service;
    }

    private static final class RestServiceHolder {
        private static final RestService service = RetrofitHolder.retrofit.create(RestService.class);
    }

    private static final class RetrofitHolder {

        /**
         * Read once, when the class is initialized; Retrofit's baseUrl rejects a null host, so a
         * missing API_HOST fails the first getService call.
         */
        private static final String apiHost = (String) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.API_HOST);

        private static final Retrofit retrofit = retrofitBuilder();

        private static Retrofit retrofitBuilder() {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(apiHost);
            builder.client(OkHttpHolder.client);
            // The scalars converter returns response bodies as raw Strings, and RestSyncClient
            // parses that JSON itself with Gson.
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            return builder.build();
        }
    }

    private static final class OkHttpHolder {

        /**
         * Timeout in seconds, 60 when TIMEOUT is unset. A value that is set must be an Integer,
         * and it is applied only as the connect timeout.
         */
        private static final int timeout = RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.TIMEOUT) != null ? (Integer) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.TIMEOUT) : 60;
        /**
         * One builder shared and changed in turn by createBuilder, configureCache and
         * configureHostnameVerifier. It and interceptors must stay declared above client, because
         * client's initializer uses them and static fields initialize in textual order.
         */
        private static final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        private static final ArrayList<Interceptor> interceptors = (ArrayList<Interceptor>) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.INTERCEPTOR);
        private static final OkHttpClient client = initBuilder().connectTimeout(timeout, TimeUnit.SECONDS).build();

        private static OkHttpClient.Builder createBuilder() {
            Object httpLogEnabled = RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.HTTP_LOG);
            // The body logger is added before any configured interceptor, so it runs first among
            // the application interceptors.
            if (httpLogEnabled != null && ((Boolean) httpLogEnabled)) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(interceptor);
            }

            if (interceptors != null && !interceptors.isEmpty()) {
                for (Interceptor item : interceptors) {
                    builder.addInterceptor(item);
                }
            }

            // A default HeaderInterceptor is added only when the configured list has none.
            addHeaderInterceptor();

            return builder;
        }

        private static void configureCache() {
            Object cacheEnable = RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.CACHE_ENABLE);
            // CACHE_ENABLE, when present, must be a Boolean; when absent, caching stays off and
            // nothing below runs.
            boolean enable = cacheEnable != null ? (boolean) cacheEnable : false;
            if (!enable) {
                return;
            }
            Object _cacheSize = RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.CACHE_SIZE);
            String _cachePath = (String) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.CACHE_PATH);
            // Casting the Object to long requires a Long; an Integer CACHE_SIZE would throw
            // ClassCastException here.
            long cacheSize = _cacheSize != null ? (long) _cacheSize : 0;
            Context context = (Context) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.APPLICATION_CONTEXT);
            if (context == null) {
                throw new RuntimeException("no application context!!!");
            }
            File httpCacheDirectory = new File(context.getCacheDir(), "http-cache");
            // A size of zero or less, including an unset one, becomes 10 * 1024 * 1024 =
            // 10,485,760 bytes.
            if (cacheSize <= 0) {
                cacheSize = 10 * 1024 * 1024;
            }
            // An empty or null CACHE_PATH falls back to the app cache directory plus "http-cache".
            if (TextUtils.isEmpty(_cachePath)) {
                _cachePath = httpCacheDirectory.getAbsolutePath();
            }
            Cache cache = new Cache(new File(_cachePath), cacheSize);
            builder.cache(cache);
            // The same interceptor type is registered at both the application level and the
            // network level.
            builder.addInterceptor(new CacheInterceptor(context));
            builder.addNetworkInterceptor(new CacheInterceptor(context));
        }

        private static OkHttpClient.Builder initBuilder() {
            // Runs in this order: logger, configured interceptors and header, then cache
            // interceptors, then the hostname verifier. The order of addInterceptor calls sets the
            // order of the chain.
            createBuilder();
            configureCache();
            configureHostnameVerifier(builder);
            return builder;
        }

        private static void addHeaderInterceptor() {
            boolean isContainsHeader = false;
            if (interceptors != null && !interceptors.isEmpty()) {
                for (Interceptor interceptor : interceptors) {
                    // Subclasses of HeaderInterceptor also count as present.
                    if (interceptor instanceof HeaderInterceptor) {
                        isContainsHeader = true;
                    }
                }
            }
            if (!isContainsHeader) {
                builder.addInterceptor(new HeaderInterceptor());
            }
        }

        private static void configureHostnameVerifier(OkHttpClient.Builder builder) {
            // The try covers only registering the verifier; exceptions thrown inside verify during
            // a request are not caught here.
            try {
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        LogUtil.log("alex_hostname", "hostname:" + hostname);
                        boolean verify = false;
                        String host = (String) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.API_HOST);
                        if (!TextUtils.isEmpty(host)) {
                            if (host.contains(hostname)) {
                                verify = true;
                            }
                        }
                        if (!verify) {
                            String[] trustHostnames = (String[]) RestClientConfigurator.getInstance().getConfiguration(ClientConfigKeys.TRUST_HOSTNAME);
                            if (trustHostnames != null) {
                                LogUtil.print("alex_net", "request hostname:" + hostname);
                                for (String trustHostname : trustHostnames) {
                                    LogUtil.print("alex_net", "trust hostname:" + trustHostname);
                                    if (trustHostname.contains(hostname)) {
                                        verify = true;
                                        break;
                                    }
                                }
                            }
                        }
                        return verify && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
