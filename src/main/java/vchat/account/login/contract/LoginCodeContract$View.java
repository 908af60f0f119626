package vchat.account.login.contract;

import com.brinotia.deercommon.basemvp.IBaseView;

/**
 * LoginCodePresenter calls these only while the view is attached.
 */
public interface LoginCodeContract$View extends IBaseView {

    void onSmsCodeSent();

    void onLoginSuccess();

    void showError(String message);
}
