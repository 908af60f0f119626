/*
 * Refreshes the signed-in user's profile on the IntentService worker thread. It makes a blocking
 * request to the getSelfInfo endpoint, copies seven profile fields from the reply onto the user
 * info that UserManager already holds, and stores it back. Fields that are not copied, such as the
 * user id, keep their current values.
 */
package vchat.common.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.util.ParamsUtils;

@Keep
public class UserInfoInitService extends IntentService {

    public UserInfoInitService() {
        super(UserInfoInitService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            RestClientBuilder builder = RestClient.builder();
            ParamsUtils.passThrough(null);
            builder.setParams(null);
            builder.setUrl("/matche/user/userApi/getSelfInfo");
            UserInfo info = (UserInfo) builder.buildSync(UserInfo.class).execute();
            // A null reply or a failed request leaves the stored user info untouched, and nothing
            // is logged.
            if (info != null) {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                userInfo.ryToken = info.ryToken;
                userInfo.nickname = info.nickname;
                userInfo.sex = info.sex;
                userInfo.avatar = info.avatar;
                userInfo.preVideo = info.preVideo;
                userInfo.background_img = info.background_img;
                userInfo.profile = info.profile;
                UserManager.getInstance().setUserInfo(userInfo);
            }
        } catch (Exception e) {
        }
    }

}
