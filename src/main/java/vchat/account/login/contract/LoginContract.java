package vchat.account.login.contract;

import vchat.common.entity.response.UserInfo;
import vchat.common.mvp.ForegroundView;

public interface LoginContract {

    /**
     * onVideoReady is only called with a non-null path.
     */
    interface View extends ForegroundView {

      void onUserLoaded(UserInfo userInfo);
      /**
       * 登录失败回调
       */
      void onLoginFailed();

      void onFileDownloaded(String filePath);

      void onVideoReady(String path);
    }
}
