/*
 * Turns incoming chat messages, calls and pushed system messages into status-bar notifications,
 * in-app room banners and arrival analytics events. Each public entry point first decides from the
 * app's foreground state and open screens whether to show anything at all. It then passes the
 * image loading to RxTools2Kt.subscribe, whose execute step may block inside loadBitmap, and
 * builds the notification in onSuccess from the bitmap it gets. Per-sender notification ids and
 * unread counts come from NotificationUtil, and the id must be allocated before decorateContent
 * reads the count. Tap intents carry a NotifyData whose type is 1 for messages, 6 for calls and 4
 * for system messages.
 */
package vchat.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.AppUtils;
import com.kevin.core.utils.BitmapUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.active.CallTransFormActivity;
import vchat.common.analytics.Analytics;
import vchat.common.call.NotifyCallCacheManager;
import vchat.common.entity.NotifyData;
import vchat.common.event.NotifyMessageEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.receiver.HellowMessageReceiver;
import vchat.common.voice.manager.RoomManager;

public class MessageNotificationSender implements ISingleTask {
    /**
     * Request code source shared by both PendingIntent factories: each call takes the current
     * value and then increments it, so no two pending intents built here share a request code, and
     * FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier notification's intent.
     */
    int requestCounter = 0;
    /**
     * Monitor used by loadBitmap to wait for the asynchronous download callback.
     */
    Object lock = new Object();

    /**
     * Records a notifyarrive analytics event for an incoming call and returns its code: 8 for a
     * video call, 9 for any other call type. The code is never 0, so the event is always sent, and
     * the caller stores the code as the call's NotifyData messageType.
     */
    private int reportCallArrival(ImCallMessageBean callMessage, UserBase userInfo, int messageId) {
        int type = callMessage.start_call_type == ImCallMessageBean.CallType.CALL_VIDEO ? 8 : 9;
        if (type != 0) {
            HashMap<String, String> data = new HashMap<>();
            data.put("type", String.valueOf(type));
            data.put("msgid", String.valueOf(messageId));
            data.put("fromuid", String.valueOf(userInfo.getUserId()));
            Analytics.getInstance().trackEventWithParams("notifyarrive", data);
        }

        return type;
    }

    /**
     * Maps the message content to an arrival code (1 text, 2 image, 4 voice, 5 video, 6 video
     * call, 7 other call) and reports it. Gifts and all other types give 0 and send no event. The
     * event name depends on foreground state: inapparrive while the app is visible, notifyarrive
     * in the background. userInfo must be non-null, which notifyMessage checks before calling.
     */
    private int reportMessageArrival(DisplayMessage message) {
        UserBase userInfo = message.getUserInfo();

        int type = 0;

        if (message.getContent() instanceof ImCallMessageBean) {
            type = ((ImCallMessageBean) message.getContent()).start_call_type == ImCallMessageBean.CallType.CALL_VIDEO ? 6 : 7;
        } else if (message.getContent() instanceof ImVoiceBean) {
            type = 4;
        } else if (message.getContent() instanceof ImImageBean) {
            type = 2;
        } else if (message.getContent() instanceof ImVideoBean) {
            type = 5;
        } else if (message.getContent() instanceof ImTextBean) {
            type = 1;
        }

        if (type != 0) {
            HashMap<String, String> data = new HashMap<>();
            data.put("type", String.valueOf(type));
            data.put("msgid", String.valueOf(message.getMessageId()));
            data.put("fromuid", String.valueOf(userInfo.getUserId()));
            if (!AppUtils.isBackground(KlCore.getContext())) {
                Analytics.getInstance().trackEventWithParams("inapparrive", data);
            } else {
                Analytics.getInstance().trackEventWithParams("notifyarrive", data);
            }
        }

        return type;
    }

    /**
     * Builds the short text for the in-room banner posted by notifyMessage, using the room_*
     * strings. Text messages show their own content, while calls and unlisted types give an empty
     * string.
     */
    private String getMessageDigest(DisplayMessage message) {
        UserBase userInfo = message.getUserInfo();
        StringBuilder msgStr = new StringBuilder();

        if (message.getContent() instanceof ImVoiceBean) {
            msgStr.append(KlCore.getContext().getString(R.string.room_voice_message));
        } else if (message.getContent() instanceof ImImageBean) {
            msgStr.append(KlCore.getContext().getString(R.string.room_photo_message));
        } else if (message.getContent() instanceof ImVideoBean) {
            msgStr.append(KlCore.getContext().getString(R.string.room_video_message));
        } else if (message.getContent() instanceof ImTextBean) {
            msgStr.append(((ImTextBean) message.getContent()).content);
        } else if (message.getContent() instanceof ImGiftBean) {
            msgStr.append(KlCore.getContext().getString(R.string.room_gift_message));
        } else {
            return "";
        }

        return msgStr.toString();
    }

    public static MessageNotificationSender getInstance() {
        return Holder.instance;
    }

    /**
     * Initialization-on-demand holder: class loading creates the single instance on the first
     * getInstance call, once, even when several threads call it.
     */
    private static final class Holder {
        public static final MessageNotificationSender instance = new MessageNotificationSender();
    }

    /**
     * Builds the tap action for a call notification. It opens CallTransFormActivity carrying the
     * NotifyData and the time the notification was built.
     */
    private PendingIntent createCallActivityIntent(NotifyData notifyData, long time) {
        Intent callIntent = new Intent(KlCore.getContext(), CallTransFormActivity.class);
        // NEW_TASK is required because the activity is started from a PendingIntent rather than
        // from inside an activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        callIntent.putExtra("notify_data", notifyData);
        callIntent.putExtra("notify_receive_time", time);

        // Example: the first intent built by either factory uses code 0, the next uses 1, and so
        // on.
        int requestCode = this.requestCounter++;
        return PendingIntent.getActivity(KlCore.getContext(), requestCode, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows a call notification only when the app is in the background; in the foreground it
     * returns without caching or reporting. The call is cached under the sender's ryId before the
     * avatar is loaded, so the cache entry exists even if the load fails and no notification
     * appears.
     */
    public void notifyIncomingCall(ImCallMessageBean callMessage, UserBase userInfo, int messageId) {
        if (!AppUtils.isBackground(KlCore.getContext())) {
            return ;
        }

        // A null sender produces nothing at all: no cache entry, no analytics and no notification.
        if (userInfo != null) {
            long receiveTime = System.currentTimeMillis();
            NotifyCallCacheManager.getInstance().putCache(userInfo.getRyId(), callMessage, userInfo, receiveTime);

            final int messageType = reportCallArrival(callMessage, userInfo, messageId);

            final UserBase user = userInfo;

            RxTools2Kt.subscribe(new IExec<Bitmap>() {
                @Override
                public Bitmap execute() throws Exception {
                    // Prefers the sender's thumbnail avatar. An empty URL or a failed load falls
                    // back to the bundled round logo, so onSuccess normally receives a bitmap.
                    String thumb = user.getThumbnailAvatar();
                    Bitmap iconBitmap = null;

                    if(!TextUtils.isEmpty(thumb)){
                        iconBitmap = loadBitmap(thumb);
                    }

                    if (iconBitmap == null) {
                        iconBitmap = BitmapFactory.decodeResource(KlCore.getContext().getResources(), R.drawable.matche_logo_round);
                    }

                    return iconBitmap;
                }

                @Override
                public void onSuccess(Bitmap iconBitmap) {
                    // The plain "is calling" text becomes the notification's content text, while
                    // the custom view gets the count-prefixed version from decorateContent.
                    String content = user.getNickname() + " is calling";

                    RemoteViews mRemoteViews = new RemoteViews(KlCore.getContext().getPackageName(), R.layout.common_videocall_notification);
                    // Allocation increments the sender's unread count and must come before
                    // decorateContent, which reads that count. For example, the first unread entry
                    // shows the plain text and a second one shows "[2] " before it. Calls and
                    // messages from the same ryId share one id and one counter.
                    int id = NotificationUtil.getInstance().allocateNotificationId(user.getRyId());

                    bindNotificationViews(mRemoteViews, user.getShowRemarkName(), NotificationUtil.getInstance().decorateContent(content, user.getRyId()), iconBitmap);

                    NotifyData notifyData = buildNotifyData(user, 6, messageType, messageId);

                    // This second timestamp is taken after the avatar load, while the cache entry
                    // used receiveTime, so the two can differ by the load time.
                    PendingIntent contentIntent = createCallActivityIntent(notifyData, System.currentTimeMillis());
                    // Posts to the message channel with the view in the collapsed slot. Reusing
                    // the sender's id replaces any earlier notification from that sender.
                    NotificationUtil.getInstance().showNotification(KlCore.getContext(), id, user.getRyId(), false, false, user.getShowRemarkName(), content, mRemoteViews, contentIntent);
                    NotificationUtil.getInstance().refreshBadge();
                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            }, MessageNotificationSender.class);
        }
    }

    /**
     * Entry point for a received chat message. Arrival is reported before any filtering, so the
     * analytics event fires even when nothing is shown. In the foreground the message becomes
     * either an in-room banner or, when a chat with someone else is open, a notification; in the
     * background it always becomes a notification.
     */
    public void notifyMessage(DisplayMessage message) {
        UserBase userInfo = message.getUserInfo();
        if (userInfo != null) {
            final int messageType = reportMessageArrival(message);
            if (!AppUtils.isBackground(KlCore.getContext())) {
                // While the user is in a joined and ready voice room, the message is shown as an
                // in-app banner through EventBus instead of a system notification.
                if (RoomManager.getInstance().isJoined() && RoomManager.getInstance().isReady()) {
                    NotifyMessageEvent event = new NotifyMessageEvent();
                    String msgContent = getMessageDigest(message);

                    event.setUser(userInfo);
                    event.setText(msgContent);
                    EventBus.getDefault().post(event);
                    return;
                } else {
                    String currChatUtoId = ProviderFactory.getInstance().getMessageProvider().getCurrentConversationId();
                    // No notification when no conversation is open (null id) or when the open
                    // conversation is with this sender; only an open chat with a different user
                    // lets it through.
                    if (currChatUtoId == null || currChatUtoId.equals(userInfo.getRyId())) {
                        return;
                    }
                }
            }


            final UserBase user = userInfo;

            RxTools2Kt.subscribe(new IExec<Bitmap>() {
                @Override
                public Bitmap execute() throws Exception {
                    String thumb = user.getThumbnailAvatar();
                    Bitmap iconBitmap = null;

                    if(!TextUtils.isEmpty(thumb)){
                        iconBitmap = loadBitmap(thumb);
                    }

                    if (iconBitmap == null) {
                        iconBitmap = BitmapFactory.decodeResource(KlCore.getContext().getResources(), R.drawable.matche_logo_round);
                    }

                    return iconBitmap;
                }

                @Override
                public void onSuccess(Bitmap iconBitmap) {
                    // Passing null group info leaves out the "nickname:" prefix. Unlisted content
                    // types give an empty content line.
                    String content = buildMessageText(message, null);

                    RemoteViews mRemoteViews = new RemoteViews(KlCore.getContext().getPackageName(), R.layout.common_private_notification);
                    int id = NotificationUtil.getInstance().allocateNotificationId(user.getRyId());
                    bindNotificationViews(mRemoteViews, user.getShowRemarkName(), NotificationUtil.getInstance().decorateContent(content, user.getRyId()), iconBitmap);

                    // Tapping this notification sends a broadcast to HellowMessageReceiver rather
                    // than opening an activity. The NotifyData has type 1 and the arrival code
                    // computed above.
                    PendingIntent contentIntent = createMessageReceiverIntent(KlCore.getContext(), buildNotifyData(user, 1, messageType, message.getMessageId()));
                    NotificationUtil.getInstance().showNotification(KlCore.getContext(), id, user.getRyId(), false, false, user.getShowRemarkName(), content, mRemoteViews, contentIntent);
                    NotificationUtil.getInstance().refreshBadge();
                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            }, MessageNotificationSender.class);


        }
    }

    /**
     * Packs the sender and message identifiers into tap data. The ryId is stored twice, as the
     * notification key and as the rongyId field.
     */
    private NotifyData buildNotifyData(UserBase user, int type, int messageType, int messageId){
        NotifyData notifyData = new NotifyData();
        notifyData.setNtfyId(user.getRyId());
        notifyData.setType(type);
        notifyData.setRongyId(user.getRyId());
        notifyData.setMessageType(messageType);
        notifyData.setMessageId(messageId);
        notifyData.setUserId(user.getUserId());

        return notifyData;
    }

    /**
     * Fills the title, content and image slots of a notification layout. A loaded avatar gets 12
     * dp rounded corners; without one, the round logo resource is used as is.
     */
    private void bindNotificationViews(RemoteViews remoteViews, String title, String content, Bitmap iconBitmap) {
        remoteViews.setTextViewText(R.id.ntf_title, title);
        remoteViews.setTextViewText(R.id.ntf_content, content);
        if (iconBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.ntf_image, BitmapUtil.toRoundCorner(iconBitmap, DensityUtil.dpToPx(KlCore.getContext(), 12.0F)));
        } else {
            remoteViews.setImageViewResource(R.id.ntf_image, R.drawable.matche_logo_round);
        }
    }

    /**
     * Variant with separate image and icon slots, used for system notifications; the image is not
     * rounded here, so the caller rounds it when needed. A default of 0 means no fallback, and a
     * slot with neither a bitmap nor a default is left untouched.
     */
    private void bindNotificationViewsWithIcons(RemoteViews remoteViews, String title, String content, Bitmap imageBitmap, Bitmap iconBitmap,
                                                int defaultImage, int defaultIcon) {
        remoteViews.setTextViewText(R.id.ntf_title, title);
        remoteViews.setTextViewText(R.id.ntf_content, content);
        if (imageBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.ntf_image, imageBitmap);
        } else if (defaultImage != 0) {
            remoteViews.setImageViewResource(R.id.ntf_image, defaultImage);
        }

        if (iconBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.ntf_icon, iconBitmap);
        } else if (defaultIcon != 0) {
            remoteViews.setImageViewResource(R.id.ntf_icon, defaultIcon);
        }
    }

    /**
     * Builds the notification text. With group info, the sender's display nickname and a colon
     * come first, as in "nickname:hi". Unlike getMessageDigest, calls get a video or voice call
     * string. Group notices and unlisted types return an empty string, dropping any prefix already
     * appended.
     */
    private String buildMessageText(DisplayMessage message, GroupChatInfo groupChatInfo) {
        UserBase userInfo = message.getUserInfo();
        StringBuilder msgStr = new StringBuilder();

        if (groupChatInfo != null) {
            msgStr.append(userInfo.getShowNickname() + ":");
        }
        if (message.getContent() instanceof ImCallMessageBean) {
            if (((ImCallMessageBean) message.getContent()).start_call_type == ImCallMessageBean.CallType.CALL_VIDEO) {
                msgStr.append(KlCore.getContext().getString(R.string.video_call_message));
            } else {
                msgStr.append(KlCore.getContext().getString(R.string.voice_call_message));
            }
        } else if (message.getContent() instanceof ImVoiceBean) {
            msgStr.append(KlCore.getContext().getString(R.string.voice_message));
        } else if (message.getContent() instanceof ImImageBean) {
            msgStr.append(KlCore.getContext().getString(R.string.image_message));
        } else if (message.getContent() instanceof ImVideoBean) {
            msgStr.append(KlCore.getContext().getString(R.string.video_message));
        } else if (message.getContent() instanceof ImTextBean) {
            msgStr.append(((ImTextBean) message.getContent()).content);
        } else if (message.getContent() instanceof ImGroupNtfMessageBean) {
            return "";
        } else if (message.getContent() instanceof ImGiftBean) {
            msgStr.append(KlCore.getContext().getString(R.string.gift_message));
        } else {
            return "";
        }

        return msgStr.toString();
    }

    /**
     * Tap action for message and system notifications: a broadcast to HellowMessageReceiver with
     * notifyClickAction and the NotifyData under MESSAGE_RECEIVE_DATA, using the next shared
     * request code.
     */
    private PendingIntent createMessageReceiverIntent(Context context, NotifyData notifyData) {
        Intent intent = new Intent(context, HellowMessageReceiver.class);
        intent.setAction(HellowMessageReceiver.notifyClickAction);
        intent.putExtra("MESSAGE_RECEIVE_DATA", notifyData);
        int requestCode = this.requestCounter++;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Returns a decoded bitmap for an image URL, blocking the calling thread until it is ready. It
     * returns null when the download fails, the file never appears in the cache, or anything
     * throws. A cached file is decoded at once; otherwise the image is downloaded and the cache is
     * looked up again.
     */
    private Bitmap loadBitmap(String url) {
        try {
            String localPath = FaceImageView.getCachePath(url);
            if (localPath == null) {
                LogUtil.info("app_notification", "没有缓存，去下载");
                // One-element array so the anonymous callback can write the result that this
                // method reads after waking.
                final boolean[] isSuccess = new boolean[1];

                // The monitor is held while the download starts, so a callback on another thread
                // cannot set the flag and notify until wait() below releases the monitor.
                synchronized (lock) {
                    FaceImageView.downloadImage(KlCore.getContext(), url, new FaceImageView.IImageDownloadListener() {
                        @Override
                        public void onFailure() {
                            synchronized (lock) {
                                isSuccess[0] = false;
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onSuccess(String path) {
                            LogUtil.info("app_notification", "下载成功：" + path);
                            //只有下载成功才显示
                            synchronized (lock) {
                                isSuccess[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });

                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // After a reported success the file may not be in the cache yet, so the path
                    // is polled up to 4 times, 300 ms apart (about 1.2 s at most). After a failure
                    // the loop is skipped and localPath stays null, so the result is null.
                    int index = 0;

                    while (isSuccess[0] && index < 4) {
                        localPath = FaceImageView.getCachePath(url);
                        if (!TextUtils.isEmpty(localPath)) {
                            break;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt ends polling early; the last path read is still used
                            // below.
                            break;
                        }

                        index++;
                    }

                    if (!TextUtils.isEmpty(localPath)) {
                        LogUtil.info("app_notification", "去生成bitmap:" + localPath);
                        return BitmapFactory.decodeFile(localPath);
                    }
                }
            } else {
                LogUtil.info("app_notification", "有缓存，直接返回bitmap");
                return BitmapFactory.decodeFile(localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a pushed system notification described by string keys. Title and content are required;
     * largeImage and smallImage are optional URLs; isAvatar "1" switches to avatar styling;
     * matche_route and messageType are copied into the tap data. Each call uses the current time
     * in milliseconds as its key, so every system message gets a fresh id and adds 1 to the badge.
     */
    public void notifySystemMessage(Map<String, String> data) {
        if (data != null) {
            final String title = data.get("title");
            final String content = data.get("content");
            final String largeImage = data.get("largeImage");
            final String smallImage = data.get("smallImage");
            final String isAvatar = data.get("isAvatar");
            final String route = data.get("matche_route");
            final String messageType = data.get("messageType");
            final String notificationId = String.valueOf(System.currentTimeMillis());

            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }

            // Sent only when messageType is present: insys_noti in the background, sysnoti_arrive
            // in the foreground.
            if (!TextUtils.isEmpty(messageType)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", messageType);
                if (AppUtils.isBackground(KlCore.getContext())) {
                    Analytics.getInstance().trackEventWithParams("insys_noti", map);
                } else {
                    Analytics.getInstance().trackEventWithParams("sysnoti_arrive", map);
                }

            }

            LogUtil.debug("app_notification", "map=>" + GsonUtil.toJson(data));
            RxTools2Kt.subscribe(new IExec<Bitmap[]>() {

                @Override
                public Bitmap[] execute() throws Exception {
                    // Slot 0 holds the large image and slot 1 the small icon. A missing URL or a
                    // failed load leaves the slot null.
                    Bitmap[] result = new Bitmap[2];
                    if (!TextUtils.isEmpty(largeImage)) {
                        result[0] = loadBitmap(largeImage);
                    }

                    if (!TextUtils.isEmpty(smallImage)) {
                        result[1] = loadBitmap(smallImage);
                    }


                    return result;
                }

                @Override
                public void onSuccess(Bitmap[] bitmaps) {

                    RemoteViews mRemoteViews = new RemoteViews(KlCore.getContext().getPackageName(), R.layout.common_notification);
                    int image = 0, icon = 0;

                    // Avatar style rounds the large image or falls back to the logo, but gives the
                    // icon slot no default, so a missing small image leaves that slot untouched.
                    // The other style falls back to the game image and the game icon for each
                    // missing bitmap.
                    if (!TextUtils.isEmpty(isAvatar) && isAvatar.equals("1")) {

                        if (bitmaps[0] == null) {
                            image = R.drawable.matche_logo;
                        } else {
                            bitmaps[0] = BitmapUtil.toRoundCorner(bitmaps[0], DensityUtil.dpToPx(KlCore.getContext(), 12.0F));
                        }

                    } else {

                        if (bitmaps[0] == null) {
                            image = R.mipmap.ntf_img_game;
                        }

                        if (bitmaps[1] == null) {
                            icon = R.mipmap.ntf_icon_game;
                        }

                    }

                    bindNotificationViewsWithIcons(mRemoteViews, title, content, bitmaps[0], bitmaps[1], image, icon);

                    NotifyData notifyData = new NotifyData();
                    notifyData.setNtfyId(notificationId);
                    // Type 4 marks system notifications in the tap data, alongside 1 for messages
                    // and 6 for calls.
                    notifyData.setType(4);

                    if (!TextUtils.isEmpty(route)) {
                        notifyData.setRoute(route);
                    }

                    if (!TextUtils.isEmpty(messageType)) {
                        // A messageType that is not an integer is ignored and simply not set.
                        try {
                            notifyData.setMessageType(Integer.valueOf(messageType));
                        } catch (Exception e) {
                        }
                    }

                    int id = NotificationUtil.getInstance().allocateNotificationId(notificationId);
                    PendingIntent contentIntent = createMessageReceiverIntent(KlCore.getContext(), notifyData);
                    // Uses the separate system channel; the content is passed raw, without an
                    // unread prefix.
                    NotificationUtil.getInstance().showNotification(KlCore.getContext(), id, notificationId, false, true, title, content, mRemoteViews, contentIntent);
                    NotificationUtil.getInstance().refreshBadge();
                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            }, MessageNotificationSender.class);
        }
    }
}
