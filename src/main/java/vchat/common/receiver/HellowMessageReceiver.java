/*
 * Handles taps on app notifications. After checking the action, it reads a NotifyData from the
 * MESSAGE_RECEIVE_DATA extra and cancels that notification. It then routes by data.getType():
 * private chat, group chat, system message, video call, or the home screen for any other value.
 * When no activity is on top, navigateHome opens the home screen and stores the destination as a
 * pending scheme. When an activity is on top, most cases open the target screen directly through
 * ARouter.
 */
package vchat.common.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.AppManager;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import vchat.common.analytics.Analytics;
import vchat.common.call.CallManager;
import vchat.common.call.NotifyCallCache;
import vchat.common.call.NotifyCallCacheManager;
import vchat.common.constant.Values;
import vchat.common.entity.NotifyData;
import vchat.common.event.CheckSchemeEvent;
import vchat.common.manager.SchemeManager;
import vchat.common.util.NotificationUtil;

public class HellowMessageReceiver extends BroadcastReceiver {

    /**
     * Derived from the package name, so the pending intent that fires this broadcast must carry
     * exactly this action.
     */
    public final static String notifyClickAction = KlCore.getContext().getPackageName() + ".intent.notifyclick";

    /**
     * Sends the message type, message id and sender user id as strings under the "notifyclick"
     * event. It is called only for private-chat and video-call taps.
     */
    private void reportNotifyClick(NotifyData data) {
        HashMap props = new HashMap<>();
        props.put("type", String.valueOf(data.getMessageType()));
        props.put("msgid", String.valueOf(data.getMessageId()));
        props.put("fromuid", String.valueOf(data.getUserId()));
        Analytics.getInstance().trackEventWithParams("notifyclick", props);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(notifyClickAction)){
            return;
        }
        LogUtil.log("alex_receiver", "收到点击消息的广播");
        // Later lines dereference data directly, so the intent is expected to carry this extra.
        NotifyData data = intent.getParcelableExtra("MESSAGE_RECEIVE_DATA");
        LogUtil.log("alex_receiver", data.toString());
        // Cancelling happens before the switch, so the notification is removed whichever branch
        // runs.
        NotificationUtil.getInstance().cancelNotification(data.getNtfyId());
        //判断当前是否在前台activity里面
        Activity activity = AppManager.getInstance().getTopActivity();

        switch (data.getType()) {
            case 1:
                //私聊消息的通知
                reportNotifyClick(data);
                // With no foreground activity, the conversation URL is left as a pending scheme
                // for the home screen. Otherwise the detail screen opens over the current activity
                // with the private conversation type.
                if (activity == null) {
                    navigateHome(context, SchemeManager.getInstance().privateConversationUrl(data.getRongyId()));
                } else {
                    Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                    postcard.withString("targetId", data.getRongyId());
                    postcard.withInt("type", Values.CONVERSATION_TYPE_PRIVATE);
                    postcard.navigation(activity);
                }
                break;
            case 2:
                //群聊消息的通知
                if (activity == null) {
                    navigateHome(context, SchemeManager.getInstance().groupConversationUrl(data.getRongyId()));
                } else {
                    Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
                    postcard.withString("targetId", data.getRongyId());
                    postcard.navigation(activity);
                }
                break;
            case 4:
                //点击了系统消息的通知
                try {
                    int messageType = data.getMessageType();
                    HashMap<String, String> props = new HashMap<>();
                    props.put("type", String.valueOf(messageType));
                    Analytics.getInstance().trackEventWithParams("sysnoti_click", props);
                }catch (Exception e){

                }
                // Home is opened with the route as a pending scheme even when the app already has
                // a foreground activity.
                navigateHome(context, data.getRoute());
                if (activity != null) {
                    //如果activity存在，则将桥接过来的消息立即做处理
                    EventBus.getDefault().post(new CheckSchemeEvent());
                }
                break;
            case 6:
                //视频电话的通知
                reportNotifyClick(data);
                LogUtil.log("alex_receiver", "点击了视频电话通知");
                // The cache is looked up by the notification id, and prepareCall runs before
                // either navigation path.
                NotifyCallCache cache = NotifyCallCacheManager.getInstance().getCache(data.getNtfyId());
                if (cache != null){
                    LogUtil.log("alex_receiver", "视频电话通知有缓存");
                    CallManager.getInstance().prepareCall(cache.getCallMessage(), context);
                    if (activity == null){
                        LogUtil.log("alex_receiver", "视频电话通知，没有页面");
                        navigateHome(context, SchemeManager.getInstance().videoCallUrl());
                    }else {
                        LogUtil.log("alex_receiver", "视频电话通知，有页面");
                        ARouter.getInstance().build("/video/face_video_v2").navigation(context);
                    }
                }else {
                    LogUtil.log("alex_receiver", "进程死了，去私聊页面");
                    //没有缓存，说明进程已经挂了
                }
                break;
            default:
                // Passing null opens home without setting a pending scheme.
                navigateHome(context, null);
                break;

        }
    }

    /**
     * 打开首页，根据情况处理scheme
     */
    private void navigateHome(Context context, String scheme) {

        // A null or empty scheme leaves the pending scheme alone, but home is opened in every
        // case.
        if (!TextUtils.isEmpty(scheme)) {
            SchemeManager.getInstance().setPendingScheme(scheme);
        }
        //打开首页
        ARouter.getInstance().build("/app/home").navigation(context);
    }
}
