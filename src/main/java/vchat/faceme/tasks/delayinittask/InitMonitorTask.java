package vchat.faceme.tasks.delayinittask;

import android.app.Activity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import vchat.common.lanunchstarter.Task;
import vchat.common.video.VideoMatchManager;

/**
 * Watches the app going to the background: a video match that is still looking for a partner is
 * then given up.
 */
public class InitMonitorTask extends Task {

    @Override
    public void run() {
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
            }

            @Override
            public void onBackground(Activity activity) {
                VideoMatchManager.getInstance().onAppBackground();
            }
        });
    }
}
