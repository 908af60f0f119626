/*
 * Handles a tap on a message or call notification and then closes itself. When no user is logged
 * in it opens home. Otherwise it reads the NotifyData extra, dismisses that notification, reports
 * the click, and routes by the cached incoming call for the conversation id. The call cache
 * manager is suspended for as long as this activity lives: onCreate sets it and onDestroy clears
 * it.
 */
package vchat.common.active;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;

import vchat.common.analytics.Analytics;
import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.call.CallManager;
import vchat.common.call.NotifyCallCache;
import vchat.common.call.NotifyCallCacheManager;
import vchat.common.constant.Values;
import vchat.common.entity.NotifyData;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.util.NotificationUtil;

/**
 * 处理通知点击：有未超时的来电缓存时打开视频通话，超时则进入聊天界面，
 * 无缓存时通过 scheme 打开首页；未登录时直接打开首页
 */
public class CallTransFormActivity extends BaseFullTranslucentActivity {
    /**
     * Sends a notifyclick analytics event carrying the message type, message id and sender uid,
     * each converted to text with String.valueOf.
     */
    private void reportNotifyClick(NotifyData data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(data.getMessageType()));
        params.put("msgid", String.valueOf(data.getMessageId()));
        params.put("fromuid", String.valueOf(data.getUserId()));
        Analytics.getInstance().trackEventWithParams("notifyclick", params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with setSuspended(false) in onDestroy, so the suspension ends when this activity
        // goes away.
        NotifyCallCacheManager.getInstance().setSuspended(true);
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = getIntent();
            if (intent != null) {
                NotifyData data = intent.getParcelableExtra("notify_data");
                intent.getLongExtra("notify_receive_time", 0L);
                if (data != null) {
                    // Runs before any routing whenever data exists. The notification is cancelled
                    // by its conversation id and the click is reported even if that id is empty
                    // and nothing else opens.
                    NotificationUtil.getInstance().cancelNotification(data.getRongyId());
                    reportNotifyClick(data);
                }
                // With no data or an empty id, no screen opens and the activity only finishes.
                if (data != null && !TextUtils.isEmpty(data.getRongyId())) {
                    NotifyCallCache cache = NotifyCallCacheManager.getInstance().getCache(data.getRongyId());
                    // Non-null and fresh prepares and opens the cached call. Non-null but expired
                    // opens the private conversation. A null cache takes the scheme branch.
                    if (cache != null && !cache.isExpired()) {
                        LogUtil.v("dev_launch", "视频电话通知有缓存");
                        CallManager.getInstance().prepareCall(cache.getCallMessage(), this);
                        // The cache is removed only after the call screen opens. A second tap on
                        // the same notification then finds no cache and takes the scheme branch.
                        CallManager.getInstance().openFaceVideo(this);
                        //清除缓存
                        NotifyCallCacheManager.getInstance().removeCache(data.getRongyId());
                    } else if (cache != null && cache.isExpired()) {
                        LogUtil.v("dev_launch", "超时了");
                        //超时了
                        ARouter.getInstance()
                                .build("/message/conversation/detail")
                                .withString("targetId", data.getRongyId())
                                .withInt("type", Values.PRIVATE)
                                .navigation(this);
                    } else {//进程死了
                        LogUtil.v("dev_launch", "进程死了");
                        // If no scheme is built, nothing opens and the activity just finishes.
                        String scheme = SchemeManager.getInstance().privateConversationUrl(data.getRongyId());
                        if (!TextUtils.isEmpty(scheme)) {
                            //进程死的话，用scheme处理
                            SchemeManager.getInstance().setPendingScheme(scheme);
                            ARouter.getInstance().build("/app/home").navigation(this);
                        }
                    }
                }
            }
        } else {
            ARouter.getInstance().build("/app/home").navigation(this);
        }
        // Reached on every path, so this translucent activity never stays on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyCallCacheManager.getInstance().setSuspended(false);
    }
}
