/*
 * Rewrites response caching headers so that OkHttp's cache can answer requests. While online,
 * responses are marked fresh for 5 seconds. While offline, the request is forced to the cache and
 * stale entries up to an hour old are accepted.
 */
package com.kevin.core.http.net.interceptors;

import android.content.Context;

import com.kevin.core.http.utils.NetWorkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor extends BaseInterceptor {

    Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();


        // The context is used only for this connectivity check, which decides between the two
        // branches.
        if (NetWorkUtil.isNetworkConnected(context)) {
            Response.Builder response = chain.proceed(request).newBuilder();
            //设置请求头部包含的的信息
            String cacheControl = "public, max-age=" + 5; //5秒之内不请求服务器
            response.removeHeader("Pragma");//清除头信息
            response.removeHeader("Cache-Control");
            response.header("Cache-Control", cacheControl);
            return response.build();
        } else {
            Request.Builder builder = request.newBuilder();
            // FORCE_CACHE lets the call be answered only from the cache, so the network is never
            // tried in this branch.
            builder.cacheControl(CacheControl.FORCE_CACHE);
            Response.Builder response = chain.proceed(builder.build()).newBuilder();

            response.removeHeader("Pragma");
            response.removeHeader("Cache-Control");

            //离线情况下，强制使用缓存，缓存最多可过期3600秒
            String cacheControl = "public, only-if-cached, max-stale=" + 3600;
            response.header("Cache-Control", cacheControl);
            return response.build();
        }

    }


}
