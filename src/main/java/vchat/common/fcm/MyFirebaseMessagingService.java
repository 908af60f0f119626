/*
 * Handles incoming Firebase messages and token refreshes. A message with a non-empty data map is
 * logged, and its data is handed to MessageNotificationSender. Every message, with or without
 * data, is then reported to Analytics with a copy of its data, and a notification body, if
 * present, is logged. A refreshed token goes to AppsFlyer and to FcmManager, which stores it and
 * uploads it.
 */
package vchat.common.fcm;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import vchat.common.analytics.Analytics;
import vchat.common.util.MessageNotificationSender;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Copies each entry into a new HashMap, and an empty map gives an empty one.
     */
    private HashMap<String, String> convertToHashMap(Map<String, String> map) {
        HashMap<String, String> properties = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            properties.put(entry.getKey(), entry.getValue());
        }
        return properties;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());


        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            onPayloadReceived();

            MessageNotificationSender.getInstance().notifySystemMessage(remoteMessage.getData());
        }

        // analytics
        try {
            // Any exception from the copy or from the tracking call is printed and swallowed, so
            // the notification check below still runs.
            HashMap<String, String> properties = convertToHashMap(remoteMessage.getData());
            Analytics.getInstance().trackReceiveEvent("504", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        // Pass the new token to AppsFlyer and to the FCM manager, which uploads it.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        forwardFcmToken(token);
    }

    private void forwardFcmToken(String token) {
        FcmManager.getInstance().setFcmToken(token);
    }

    // Called when a data payload arrives; currently does nothing.
    private void onPayloadReceived() {
    }
}
