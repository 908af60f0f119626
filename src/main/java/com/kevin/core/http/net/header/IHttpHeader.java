package com.kevin.core.http.net.header;

import java.util.HashMap;

import okhttp3.Interceptor;

/**
 * Set under HTTP_REQUEST_HEADER_IMPL: HeaderInterceptor adds these headers to every request.
 */
public interface IHttpHeader {

    HashMap<String, String> getHeaders(Interceptor.Chain chain);
}
