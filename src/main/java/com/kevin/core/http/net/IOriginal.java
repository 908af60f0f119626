package com.kevin.core.http.net;

/**
 * Marks a response type that RestSyncClient parses from the whole body ({code, detail, data,
 * time}) instead of from its "data" object.
 */
public interface IOriginal {
}
