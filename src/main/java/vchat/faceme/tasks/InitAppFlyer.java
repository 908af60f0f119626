package vchat.faceme.tasks;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import vchat.common.lanunchstarter.Task;

/**
 * AppsFlyer attribution: AppFlyer's events (login, fill profile, purchase, ads) go out once the
 * SDK is started.
 */
public class InitAppFlyer extends Task {

    @Override
    public void run() {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, mContext);
        AppsFlyerLib.getInstance().startTracking((Application) mContext);
    }
}
