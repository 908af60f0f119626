package vchat.faceme.tasks.delayinittask;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import vchat.common.lanunchstarter.Task;

/**
 * The Facebook SDK, for login and app events ("start" is logged by the launch screen).
 */
public class FacebookSdkTask extends Task {

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public void run() {
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(mContext);
        AppEventsLogger.activateApp((Application) mContext);
    }
}
