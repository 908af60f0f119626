/*
 * Stand-in for the RongCloud push client (io.rong.push.RongPushClient). The stand-in IM client
 * delivers messages by polling the backend stand-in and posts no push notifications, so there is
 * none of its own to clear.
 */
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void clearAllNotifications(Context context) {
    }
}
