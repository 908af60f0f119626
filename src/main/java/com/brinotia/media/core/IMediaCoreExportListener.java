/*
 * Callbacks an export raises: push status, cancel, completion, failure with its exception, and
 * progress as an offset out of a total.
 */
package com.brinotia.media.core;

/**
 * Progress and outcome of an export.
 */
public interface IMediaCoreExportListener {

    void onPusherStatus(int status, int arg1, int arg2);

    void onWriteCanceled();

    void onWriteCompleted();

    void onWriteFailed(Exception exception);

    void onWriteProgress(long offset, long total);
}
