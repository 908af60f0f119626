/*
 * Collects the URL, the parameters and the method for one request, then passes itself to
 * RestSyncClient through buildSync. addParam and addParamWithFlag wrap each value in a
 * ParamsEntity with an encrypt flag, which addParam sets to true. setParams replaces the whole map
 * with raw values. The method starts as POST and has no setter.
 */
package com.kevin.core.http.net;

import java.util.HashMap;
import java.util.Map;

public final class RestClientBuilder {

    private String url;
    private Map<String, Object> params = new HashMap<>();
    private KLHttpMethod method = KLHttpMethod.POST;

    public final RestClientBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    Map<String, Object> getParams() {
        return params;
    }

    String getUrl() {
        return url;
    }

    /**
     * Values put here carry no ParamsEntity flag, and RestSyncClient treats such raw values as
     * ones to encrypt.
     */
    public final RestClientBuilder setParams(Map<String, Object> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public final RestClientBuilder addParam(String key, Object value) {
        putParam(key, new ParamsEntity(value, true));
        return this;
    }

    public final RestClientBuilder addParamWithFlag(String key, Object value, boolean encrypt) {
        putParam(key, new ParamsEntity(value, encrypt));
        return this;
    }

    private final RestClientBuilder putParam(String key, ParamsEntity parameter) {
        this.params.put(key, parameter);
        return this;
    }

    KLHttpMethod getMethod() {
        return method;
    }

    public final <T> RestSyncClient <T> buildSync(Class<T> responseType) {
        return new RestSyncClient<>(this, responseType);
    }

}
