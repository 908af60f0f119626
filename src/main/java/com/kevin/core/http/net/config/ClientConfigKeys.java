/*
 * Names each HTTP client setting, from readiness flag, host and timeout to encryption and blocking
 * hooks.
 */
package com.kevin.core.http.net.config;

/**
 * Keys of RestClientConfigurator's settings.
 */
public enum ClientConfigKeys {
    CONFIG_READY,
    APPLICATION_CONTEXT,
    API_HOST,
    TIMEOUT,
    INTERCEPTOR,
    HTTP_LOG,
    HTTP_REQUEST_HEADER_IMPL,
    CACHE_ENABLE,
    CACHE_SIZE,
    CACHE_PATH,
    TRUST_HOSTNAME,
    ENCRYPT,
    BLOCK
}
