package vchat.account.login.contract;

import vchat.common.mvp.ForegroundView;

/**
 * Only logout reports back; clearCache has no view callback.
 */
public interface SettingContract$View extends ForegroundView {

  void onLogoutSuccess();
}
