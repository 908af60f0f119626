/*
 * Pairs a presenter type with no methods with view callbacks for a sent SMS code, a successful
 * login, an error message and a failed code send.
 */
package vchat.account.login.contract;

import com.brinotia.deercommon.basemvp.IBasePresenter;
import com.brinotia.deercommon.basemvp.IBaseView;

public interface LoginMobileContract {

    interface Presenter extends IBasePresenter {
    }

    /**
     * onSmsCodeFailed is sent when sending the SMS code fails.
     */
    interface View extends IBaseView {

        void onSmsCodeSent();

        void onLoginSuccess();

        void showError(String message);

        void onSmsCodeFailed();
    }
}
