/*
 * Handles the broadcast sent when a notification is dismissed. It ignores other actions, reads the
 * notification id from the MESSAGE_DELETE_DATA extra and marks that id read through
 * NotificationUtil.
 */
package vchat.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import vchat.common.util.NotificationUtil;

//清除通知消息的广播接收器
public class HellowMessageDeleteReceiver extends BroadcastReceiver {

    /**
     * Built from the app's package name, so whoever sends the broadcast must use this same string
     * for it to be handled.
     */
    public final static String notifyDeleteAction = KlCore.getContext().getPackageName() + ".intent.notifydelete";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(notifyDeleteAction)){
            return;
        }
        LogUtil.log("alex_receiver", "收到清除消息的广播");
        String notifyId = intent.getStringExtra("MESSAGE_DELETE_DATA");
        LogUtil.log("alex_receiver", "清除通知：" + notifyId);
        // A missing or empty id is logged but never passed to markRead.
        if (!TextUtils.isEmpty(notifyId)){
            NotificationUtil.getInstance().markRead(notifyId);
        }
    }
}
