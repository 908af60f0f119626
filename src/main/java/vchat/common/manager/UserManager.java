/*
 * Process-wide holder of the signed-in user's profile, stored as JSON in the "user" preferences.
 * The first getInstance() call loads the saved profile. setUserInfo(), saveUserInfo() and logout()
 * write it back, and the first two post a UserInfoChangeEvent. Login state is only whether the
 * stored token is non-empty, so logout() keeps the rest of the profile but clears its tokens.
 */
package vchat.common.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.analytics.IAnalytics;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.im.RongyunUtily;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class UserManager {

    /**
     * Static and shared by all callers; getUserInfo() hands out this same object, so edits to it
     * are persisted only after saveUserInfo().
     */
    private static UserInfo userInfo;
    private static UserManager instance;


    private UserManager() {
        loadUserInfo();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private SPUtils getUserSp() {
        return SPUtils.getInstance("user");
    }

    /**
     * When GsonUtil yields null, an empty UserInfo is used instead, so getUserInfo() and
     * isLoggedIn() never see null; firstLogin is reset to 0 on every load.
     */
    private void loadUserInfo() {
        String userInfoJson = getUserSp().getString("sp_login_user");
        userInfo = GsonUtil.fromJson(userInfoJson, UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.firstLogin = 0;
    }

    public void handleLogin(UserInfo userInfo) {
        // Nothing happens without an IM token; the analytics call runs only when analytics reports
        // itself as disabled.
        if (!TextUtils.isEmpty(userInfo.ryToken)) {
            RongyunUtily.getInstance().connect(userInfo.ryToken);
            IAnalytics analytics = Analytics.getInstance();
            if (!analytics.isEnabled()) {
                analytics.setLastEventTime(userInfo.userId);
            }
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void logout() {
        userInfo.token = "";
        userInfo.ryToken = "";
        String userInfoJson = GsonUtil.toJson(userInfo);
        getUserSp().put("sp_login_user", userInfoJson);
        Analytics.getInstance().logout();
    }

    public void saveUserInfo() {
        String userInfoJson = GsonUtil.toJson(userInfo);
        getUserSp().put("sp_login_user", userInfoJson);
        EventBus.getDefault().post(new UserInfoChangeEvent());
    }

    /**
     * Runs fetchSelfInfo() through subscribeIo and ignores both the result and any error.
     */
    public void refreshUserInfoAsync() {
        RxTools2Kt.subscribeIo(new IExec<Boolean>() {

            @Override
            public Boolean execute() {
                fetchSelfInfo();
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    public void fetchSelfInfo() {
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/demoapp/user/userApi/getSelfInfo");
        UserInfo userInfo = (UserInfo) builder.buildSync(UserInfo.class).execute();


        // A null response leaves the stored profile untouched.
        if (userInfo != null) {
            UserManager.getInstance().setUserInfo(userInfo);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        // When the incoming profile has no token, the current one is copied onto it, so replacing
        // the profile does not log the user out; this changes the object that was passed in.
        if (TextUtils.isEmpty(userInfo.token)) {
            userInfo.token = UserManager.userInfo.token;
        }
        UserManager.userInfo = userInfo;
        String userInfoJson = GsonUtil.toJson(userInfo);
        getUserSp().put("sp_login_user", userInfoJson);
        EventBus.getDefault().post(new UserInfoChangeEvent());
    }


    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userInfo.token);
    }
}
