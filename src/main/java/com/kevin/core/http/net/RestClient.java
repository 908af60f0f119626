package com.kevin.core.http.net;

/**
 * Entry point of a request: RestClient.builder().setUrl(path).addParam(..).buildSync(Type.class).execute().
 * The callers name the factory four ways; each starts a new builder.
 */
public final class RestClient {

    private RestClient() {
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    public static RestClientBuilder create() {
        return builder();
    }

    public static RestClientBuilder getInstance() {
        return builder();
    }

    public static RestClientBuilder getMethod() {
        return builder();
    }
}
