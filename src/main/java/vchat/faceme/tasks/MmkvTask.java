package vchat.faceme.tasks;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import vchat.common.lanunchstarter.Task;

/**
 * Local key-value storage: SPUtils (the user, settings, server time) and the other utilcode helpers
 * work once Utils knows the application.
 */
public class MmkvTask extends Task {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public void run() {
        Utils.init((Application) mContext);
    }
}
