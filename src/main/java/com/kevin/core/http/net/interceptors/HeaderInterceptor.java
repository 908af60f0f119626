/*
 * Adds extra request headers taken from a header provider stored in the client configuration, then
 * passes the request on.
 */
package com.kevin.core.http.net.interceptors;

import com.kevin.core.http.net.config.ClientConfigKeys;
import com.kevin.core.http.net.config.RestClientConfigurator;
import com.kevin.core.http.net.header.IHttpHeader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头添加拦截器
 * 根据project配置实现
 */

public class HeaderInterceptor  extends BaseInterceptor{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();
        // This lookup throws if the configuration has not been marked ready, so the failure
        // surfaces inside the HTTP call.
        final IHttpHeader iHttpHeader = RestClientConfigurator.getInstance()
                .getConfiguration(ClientConfigKeys.HTTP_REQUEST_HEADER_IMPL);
        // With no provider configured, or with a null map, the request goes on unchanged.
        if (iHttpHeader != null) {
            final HashMap<String, String> headers = iHttpHeader.getHeaders(chain);
            if (headers != null) {
                final Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> header = iterator.next();
                    // addHeader appends rather than replaces, so a name already on the request
                    // ends up with two values.
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
