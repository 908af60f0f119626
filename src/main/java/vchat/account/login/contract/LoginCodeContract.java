/*
 * Pairs a presenter type with no methods with the code-entry view's callbacks: code sent, login
 * succeeded, or an error message to show.
 */
package vchat.account.login.contract;

import com.brinotia.deercommon.basemvp.IBasePresenter;
import com.brinotia.deercommon.basemvp.IBaseView;

public interface LoginCodeContract {

    interface Presenter extends IBasePresenter {
    }

    interface View extends IBaseView {

        void onSmsCodeSent();

        void onLoginSuccess();

        void showError(String message);
    }
}
