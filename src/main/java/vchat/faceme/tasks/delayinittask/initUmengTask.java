package vchat.faceme.tasks.delayinittask;

import com.umeng.commonsdk.UMConfigure;

import vchat.common.lanunchstarter.Task;
import vchat.common.util.ChannelUtil;

/**
 * Umeng analytics, which Analytics' events and profile sign-in go to; the channel is the app's.
 */
public class initUmengTask extends Task {

    @Override
    public void run() {
        UMConfigure.init(mContext, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
