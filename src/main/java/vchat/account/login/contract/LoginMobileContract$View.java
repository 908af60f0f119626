package vchat.account.login.contract;

import com.brinotia.deercommon.basemvp.IBaseView;

/**
 * onLoginFailed is sent when sending the SMS code fails.
 */
public interface LoginMobileContract$View extends IBaseView {

    void onSmsCodeSent();

    void onLoginSuccess();

    void showError(String message);

    void onLoginFailed();
}
