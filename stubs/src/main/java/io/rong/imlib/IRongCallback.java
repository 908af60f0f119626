/*
 * Stand-in for the RongCloud IM client's send callbacks (io.rong.imlib.IRongCallback). The
 * stand-in client calls them on the main thread: onAttached once the message is stored, then
 * onSuccess or onError when the backend stand-in has answered.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    /** Media bodies are sent as they are (the app uploads their files itself), so progress jumps to 100. */
    interface ISendMediaMessageCallback extends ISendMessageCallback {
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }
}
