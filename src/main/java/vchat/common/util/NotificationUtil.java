/*
 * Keeps one Android notification id and one unread counter per key, such as a sender's ryId or a
 * system message's timestamp string, and posts, cancels and badges notifications with them.
 * allocateNotificationId creates or bumps an entry, decorateContent and getUnreadCount read it,
 * and markRead and cancelNotification zero it. refreshBadge sums the counters of every key still
 * mapped into the launcher badge. Posting goes through a "message" or "system" channel created on
 * demand, and each notification with a tap action also gets a delete broadcast that carries its
 * key.
 */
package vchat.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.receiver.HellowMessageDeleteReceiver;

/**
 * 本地通知工具类
 *
 */
public class NotificationUtil {

    /**
     * Maps each key to its notification id. Entries are removed only by clearAll; zeroing a
     * counter keeps the mapping, so later notifications for the same key replace the same system
     * notification.
     */
    ConcurrentHashMap<String, Integer> idByKey = new ConcurrentHashMap<>();
    /**
     * Maps each notification id to its unread count. clearAll does not empty this map, but
     * refreshBadge only sums ids still present in idByKey, so stale counts no longer count.
     */
    ConcurrentHashMap<Integer, Integer> countByKey = new ConcurrentHashMap<>();
    /**
     * Last id handed out. Ids start at 1 and only grow, so every allocated id is positive, and a
     * key re-added after clearAll gets a new id.
     */
    int lastId = 0;

    public static NotificationUtil getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        public static final NotificationUtil instance = new NotificationUtil();
    }

    /**
     * 创建通知渠道
     *
     * @param context     上下文
     * @param channelId   通道ID
     * @param channelName 通道名称，用于在系统通知设置中展示
     * @param priority    通道重要级别
     */
    public void createChannel(Context context, String channelId, String channelName, int priority) {
        // Channels exist only from API 26. Creating a channel that already exists does not fail,
        // so callers may call this before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, priority);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        } else {
            LogUtil.warn("app_notification", "Android版本低于26，无需创建通知渠道");
        }
    }

    /**
     * 取消通知
     *
     * @param utoId 用户id
     */
    public void cancelNotification(String utoId) {
        // Empty keys and keys that were never allocated are ignored.
        if (TextUtils.isEmpty(utoId)) {
            return;
        }

        if (idByKey.containsKey(utoId)) {
            int id = idByKey.get(utoId);
            if (id > 0) {
                // Zeroing keeps the key's id, so the next message reuses that id and its count
                // starts again at 1. The badge is not refreshed here.
                countByKey.put(id, 0);
            }

            LogUtil.debug("app_notification", "清除" + utoId + "的通知栏");
            NotificationManager manager = (NotificationManager) KlCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
    }

    /**
     * 获得未读消息
     */
    public int getUnreadCount(String utoId) {
        // The key must already be mapped: the lookup is unboxed into an int, so an unknown key
        // throws instead of returning 0.
        int id = idByKey.get(utoId);
        if (id > 0) {
            return countByKey.get(id);
        }

        return 0;
    }

    /**
     * Returns the key's id and counts one more unread notification. A new key gets the next id
     * with count 1; a known key keeps its id and its count rises, e.g. 1 to 2 to 3, or from 0 back
     * to 1 after markRead.
     */
    public int allocateNotificationId(String utoId) {
        int id;

        if (!idByKey.containsKey(utoId)) {
            id = nextId();
            idByKey.put(utoId, id);
            countByKey.put(id, 1);
        } else {
            id = idByKey.get(utoId);
            if (id > 0) {

                int count = countByKey.get(id);
                countByKey.put(id, count + 1);

            } else {
                countByKey.put(id, 1);
            }
        }
        return id;
    }

    private int nextId() {
        return ++lastId;
    }

    public void refreshBadge() {
        try {
            int count = 0;
            // Sums the counts over ids still mapped; for example, a sender with 3 unread plus two
            // system messages with 1 each gives 5. Any error while summing or setting the badge is
            // only printed.
            for (int id : idByKey.values()) {
                count += countByKey.get(id);
            }
            LogUtil.info("app_notification", "通知角标数量：" + count);
            BadgeUtils.setBadgeCount(count, KlCore.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示通知栏消息
     *
     * @param context          上下文
     * @param notificationId   通知id
     * @param mRemoteViews     通知栏自定义窗口
     * @param pIntent          点击通知跳转的intent
     */
    public void showNotification(Context context, int notificationId, String utoId, boolean useBigContentView, boolean isSystemMessage, String title, String content,
                                 RemoteViews mRemoteViews, PendingIntent pIntent) {
        // System and chat notifications go to separate channels, both at maximum importance.
        createChannel(context, isSystemMessage ? "system" : "message", isSystemMessage ? "System" : "Message", NotificationManager.IMPORTANCE_MAX);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, isSystemMessage ? "system" : "message");

        if (pIntent != null) {
            builder.setContentIntent(pIntent);
            // A delete intent is attached only together with a tap action, and its request code is
            // the notification id.
            builder.setDeleteIntent(createDeleteIntent(KlCore.getContext(), utoId, notificationId));
        }

        if (mRemoteViews != null) {

            if (useBigContentView) {
                builder.setCustomBigContentView(mRemoteViews);
            } else {
                builder.setCustomContentView(mRemoteViews);
            }
            // 2 is NotificationCompat's large-icon badge type; showMessageNotification uses 1, the
            // small-icon type.
            builder.setBadgeIconType(2);
        }
        Notification notification = builder.setSmallIcon(R.drawable.small_logo)
                .setColor(Color.parseColor("#673DDA"))
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis()).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.category = Notification.CATEGORY_MESSAGE;
        }

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        manager.notify(notificationId, notification);
    }

    /**
     * Prefixes the key's unread count when more than one is pending: a count of 3 turns "hi" into
     * "[3] hi", while counts of 0 or 1 leave the text unchanged. The key must have been allocated
     * first.
     */
    public String decorateContent(String originContent, String key) {
        int count = getUnreadCount(key);

        if (count > 1) {
            originContent = "[" + count + "] " + originContent;
        }

        return originContent;
    }

    /**
     * 显示消息通知
     *
     * @param context          上下文
     * @param ntfId            通知id，相同ntfId，会后面的消息会覆盖前面的消息
     * @param title            标题
     * @param content          正文
     * @param iconBitmap       icon的bitmap
     * @param mContentIntent   点击通知栏采取的意图
     */
    public void showMessageNotification(final Context context, final String ntfId, final String title, final String content, Bitmap iconBitmap,
                                        RemoteViews mRemoteViews, PendingIntent mContentIntent) {
        LogUtil.debug("app_notification", "ntfId:" + ntfId + " title:" + title + " content:" + content);
        // Without an icon, the default logo is decoded through RxTools2Kt.subscribe and this
        // method calls itself again with the result. Nothing is allocated or shown in this pass,
        // and if decoding yields null nothing is shown at all.
        if (iconBitmap == null) {
            RxTools2Kt.subscribe(new IExec<Bitmap>() {
                @Override
                public Bitmap execute() throws Exception {
                    return BitmapFactory.decodeResource(KlCore.getContext().getResources(), R.drawable.matche_logo);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        showMessageNotification(context, ntfId, title, content, bitmap, mRemoteViews, mContentIntent);
                    }
                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            });

            return;
        }

        // Unlike showNotification, this method allocates the id itself, so each call bumps the
        // key's unread count by one.
        int id = allocateNotificationId(ntfId);
        createChannel(context, "message", "Message", NotificationManager.IMPORTANCE_MAX);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "message");

        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        if (mContentIntent != null) {
            builder.setContentIntent(mContentIntent);
            builder.setDeleteIntent(createDeleteIntent(KlCore.getContext(), ntfId, id));
        }

        if (mRemoteViews != null) {
            builder.setContent(mRemoteViews);
            builder.setBadgeIconType(1);
        }

        Notification notification = builder.setSmallIcon(R.drawable.small_logo)
                .setColor(Color.parseColor("#212121"))
                .setContentTitle(title)
                .setContentText(decorateContent(content, ntfId))
                .setWhen(System.currentTimeMillis()).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.category = Notification.CATEGORY_MESSAGE;
        }

        mNotificationManager.notify(id, notification);
    }

    /**
     * Removes every notification the app posted, forgets all key mappings and refreshes the badge,
     * which then sums to 0.
     */
    public void cancelAllNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) KlCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        clearAll();
    }

    /**
     * The request code is the notification's id, so each notification keeps its own delete intent
     * (and key) under FLAG_UPDATE_CURRENT.
     */
    private PendingIntent createDeleteIntent(Context context, String utoId, int requestCode) {
        Intent intent = new Intent(context, HellowMessageDeleteReceiver.class);
        intent.setAction(HellowMessageDeleteReceiver.notifyDeleteAction);
        intent.putExtra("MESSAGE_DELETE_DATA", utoId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Zeroes the key's unread count and refreshes the badge but leaves the notification on screen;
     * cancelNotification also removes it.
     */
    public void markRead(String utoId) {
        if (TextUtils.isEmpty(utoId)) {
            return;
        }

        if (idByKey.containsKey(utoId)) {
            int id = idByKey.get(utoId);
            if (id > 0) {
                countByKey.put(id, 0);
            }
        }

        refreshBadge();
    }

    /**
     * Forgets every key, so later notifications get fresh ids. Shown notifications stay up, and
     * the badge drops to 0 because no ids are left to sum.
     */
    public void clearAll() {
        idByKey.clear();
        refreshBadge();
    }

}
