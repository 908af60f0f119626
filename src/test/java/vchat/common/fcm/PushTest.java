/*
 * Feeds data pushes to MyFirebaseMessagingService and inspects the notifications it posts through
 * the shadow NotificationManager. In the first test the delete intent clears the unread count
 * stored under the key in MESSAGE_DELETE_DATA. Its content intent removes the notification, starts
 * LaunchActivity and leaves the route pending in SchemeManager until jumpToPending runs. The
 * second test posts two notifications and checks that each one keeps its own key. tearDown clears
 * the pending scheme so that a route left by one test is not opened in the next.
 */
package vchat.common.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.im.ImTestSupport;
import vchat.common.manager.SchemeManager;
import vchat.common.util.NotificationUtil;
import vchat.faceme.LaunchActivity;

/**
 * FCM as Android runs it: the messaging service declared in the manifest gets a data push; the notification it posts is tapped or swiped away through its own PendingIntents.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        SchemeManager.getInstance().clearPendingScheme();
    }

    @Test
    public void aDataPushShowsANotificationThatOpensItsRouteOrIsMarkedReadWhenDismissed() throws Exception {
        Application app = ImTestSupport.start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The route for conversation ry42 is later expected as the data of the activity
        // jumpToPending starts.
        String route = SchemeManager.getInstance().privateConversationUrl("ry42");
        Bundle data = new Bundle();
        data.putString("title", "Night club");
        data.putString("content", "Tonight at nine");
        data.putString("matche_route", route);

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // A push with an empty bundle is sent as well; the wait then expects a count of exactly
        // one.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        ImTestSupport.waitFor(() -> shadowOf(manager).size() == 1);

        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Tonight at nine", shown.extras.getString(Notification.EXTRA_TEXT));
        // The delete intent's saved Intent carries the key of this notification's unread count,
        // which is 1 right after posting.
        String key = shadowOf(shown.deleteIntent).getSavedIntent().getStringExtra("MESSAGE_DELETE_DATA");
        assertEquals(1, NotificationUtil.getInstance().getUnreadCount(key));
        // send fires the PendingIntent as a swipe would; the count drops to 0 asynchronously,
        // hence the wait.
        shown.deleteIntent.send();
        ImTestSupport.waitFor(() -> NotificationUtil.getInstance().getUnreadCount(key) == 0);

        shown.contentIntent.send();
        ImTestSupport.waitFor(() -> shadowOf(manager).size() == 0);
        // The tap opens LaunchActivity, not the route itself; the route waits in SchemeManager
        // until an activity asks for it.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeManager.getInstance().jumpToPending(open);
        assertEquals(route, shadowOf(open).getNextStartedActivity().getDataString());
    }

    @Test
    public void swipingTheFirstOfTwoPushesMarksThatOneRead() throws Exception {
        Application app = ImTestSupport.start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Notifications already posted in this process are counted first, so the later check is
        // relative: before + 2.
        int before = shadowOf(manager).size();
        for (String content : new String[]{"First", "Second"}) {
            Bundle data = new Bundle();
            data.putString("title", "Night club");
            data.putString("content", content);
            int shown = shadowOf(manager).size();
            Thread.sleep(5);
            service.onMessageReceived(new RemoteMessage(data));
            // Each push waits for its own notification before the next is sent, so First is posted
            // before Second.
            ImTestSupport.waitFor(() -> shadowOf(manager).size() == shown + 1);
        }

        Notification first = null;
        Notification second = null;
        // The notifications are told apart by text rather than by position in the list.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if ("First".equals(shown.extras.getString(Notification.EXTRA_TEXT))) {
                first = shown;
            } else if ("Second".equals(shown.extras.getString(Notification.EXTRA_TEXT))) {
                second = shown;
            }
        }
        assertEquals(before + 2, shadowOf(manager).size());
        String firstKey = shadowOf(first.deleteIntent).getSavedIntent().getStringExtra("MESSAGE_DELETE_DATA");
        String secondKey = shadowOf(second.deleteIntent).getSavedIntent().getStringExtra("MESSAGE_DELETE_DATA");
        first.deleteIntent.send();
        ImTestSupport.waitFor(() -> NotificationUtil.getInstance().getUnreadCount(firstKey) == 0);
        // Swiping First clears only firstKey while secondKey still counts 1, so each notification
        // has its own key.
        assertEquals(1, NotificationUtil.getInstance().getUnreadCount(secondKey));
    }
}
