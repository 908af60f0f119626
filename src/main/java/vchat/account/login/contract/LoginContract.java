/*
 * Ties an abstract ForegroundPresenter to this View type and declares callbacks for loaded user
 * info, a failed login, a downloaded file's path and a ready video's path.
 */
package vchat.account.login.contract;

import vchat.common.entity.response.UserInfo;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface LoginContract {

    /**
     * Fixes the ForegroundPresenter view type; LoginPresenter adds the login calls.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    }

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
