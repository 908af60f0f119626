/*
 * Abstract OkHttp Interceptor base; subclasses still implement intercept themselves.
 */
package com.kevin.core.http.net.interceptors;

import okhttp3.Interceptor;

public abstract class BaseInterceptor implements Interceptor {
}
