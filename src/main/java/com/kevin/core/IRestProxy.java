package com.kevin.core;

import com.kevin.core.http.net.exception.RestException;

import javax.annotation.Nonnull;

/**
 * Set as the BLOCK setting of RestClientConfigurator: RestSyncClient waits while isRunning() is
 * true before it sends, and reports every failure to onRestError.
 */
public interface IRestProxy {

    boolean isRunning();

    void onRestError(@Nonnull RestException e);
}
