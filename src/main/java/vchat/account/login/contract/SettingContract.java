package vchat.account.login.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface SettingContract {

    /**
     * Subclasses supply both actions. The view type is fixed to View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
      public abstract void logout();

      public abstract void clearCache();
    }

    /**
     * Only logout reports back; clearCache has no view callback.
     */
    interface View extends ForegroundView {

      void onLogoutSuccess();
    }
}
