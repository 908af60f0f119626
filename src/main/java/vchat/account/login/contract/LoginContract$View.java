package vchat.account.login.contract;

import vchat.common.entity.response.UserInfo;
import vchat.common.mvp.ForegroundView;

/**
 * onVideoReady is only called with a non-null path.
 */
public interface LoginContract$View extends ForegroundView {

  void onUserLoaded(UserInfo userInfo);
  /**
   * 登录失败回调
   */
  void onLoginFailed();

  void onFileDownloaded(String filePath);

  void onVideoReady(String path);
}
