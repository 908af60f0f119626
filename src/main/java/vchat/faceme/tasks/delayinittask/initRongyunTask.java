package vchat.faceme.tasks.delayinittask;

import android.text.TextUtils;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.RongyunUtily;
import vchat.common.lanunchstarter.Task;
import vchat.common.manager.UserManager;

/**
 * The IM client: set up with its message types and listeners, then connected when a user is
 * logged in (a later login connects through UserManager.handleLogin).
 */
public class initRongyunTask extends Task {

    @Override
    public void run() {
        RongyunUtily rongyun = RongyunUtily.getInstance();
        rongyun.init(mContext);
        rongyun.registerConnectionListener();
        rongyun.registerMessageListeners();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(userInfo.ryToken)) {
            rongyun.connect(userInfo.ryToken);
        }
    }
}
