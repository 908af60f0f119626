package vchat.account.login.contract;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Subclasses supply both actions. The view type is fixed to SettingContract$View.
 */
public abstract class SettingContract$Presenter extends ForegroundPresenter<SettingContract$View> {
  public abstract void logout();

  public abstract void clearCache();
}
