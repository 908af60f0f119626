package vchat.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.HeadsetEvent;

/**
 * Turns the wired headset broadcast into a HeadsetEvent (state 1 plugged in, 0 out).
 */
public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * Set when the call screen that registered a receiver is gone: the next receiver starts from
     * the headset state of its first broadcast.
     */
    public static boolean needReset = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        needReset = false;
        EventBus.getDefault().post(new HeadsetEvent(intent.getIntExtra("state", 0)));
    }
}
