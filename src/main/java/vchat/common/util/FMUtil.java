/*
 * Handles logging out. If the user is in a joined voice room, refreshRoom runs first in the
 * background. Logout follows on both success and error, so a failed refresh never blocks it.
 */
package vchat.common.util;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.app.AppManager;

import org.jetbrains.annotations.NotNull;

import vchat.common.call.NotifyCallCacheManager;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;

public class FMUtil {

    public static void exitRoomAndLogout() {
        if (RoomManager.getInstance().getCurrentRoom() != null && RoomManager.getInstance().isJoined()) {
            RxTools2Kt.subscribe(new IExec<Object>() {

                @Override
                public Object execute() throws Exception {
                    RoomManager.getInstance().refreshRoom();
                    return true;
                }

                @Override
                public void onSuccess(Object result) {
                    logout();
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                    logout();
                }
            });
        } else {
            logout();
        }
    }

    /**
     * Does nothing unless logged in. It signs out of Rongyun, resets the user info to an empty
     * UserInfo, and logs out of UserManager. It then closes all activities, opens the login route,
     * and clears the saved fill-activity key plus the match and call caches.
     */
    public static void logout() {
        if (UserManager.getInstance().isLoggedIn()) {
            RongyunUtily.getInstance().logout();
            UserManager.getInstance().setUserInfo(new UserInfo());
            UserManager.getInstance().logout();
            AppManager.getInstance().finishAllActivities();
            ARouter.getInstance().build("/account/login").navigation();
            SPUtils.getInstance().remove("personal_fill_activity_user");
            VideoMatchManager.getInstance().clearMatchInfo();
            NotifyCallCacheManager.getInstance().clearCaches();
        }
    }

}
