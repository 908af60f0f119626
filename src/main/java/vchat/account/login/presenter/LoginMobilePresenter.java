/*
 * Presenter for login by mobile number with no verification code. sendSmsCode requests a code and
 * reports failure both to the view and with a toast. loginWithMobile calls autoRegisterOrLogin
 * and, on success, stores the user and routes to the profile-fill page or home. It then saves the
 * login time for open ads, tells the view, and clears the stored referrer. The network work runs
 * in each IExec's execute, and results arrive in onSuccess or onError.
 */
package vchat.account.login.presenter;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.basemvp.BasePresenter;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.contract.LoginMobileContract;
import vchat.account.login.model.AccountManagerImpl;
import vchat.account.login.model.IAccountManager;
import vchat.common.ad.openad.OpenAdManager;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.SmsCodeResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.perferrer.GoogleReferrerManager;
import vchat.common.report.AppFlyer;
import vchat.common.widget.CommonToast;

public class LoginMobilePresenter extends BasePresenter<LoginMobileContract.View>
        implements LoginMobileContract.Presenter {

    IAccountManager accountManager;

    {
        // Instance initializer, so each presenter owns its own AccountManagerImpl.
        accountManager = new AccountManagerImpl();
    }

    public void sendSmsCode(final String codeStr, final String code) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                // The argument named code is sent as the phone number.
                SmsCodeResponse response = accountManager.sendSmsCode(getContext2(), codeStr, code);
                return response;
            }

            @Override
            public void onSuccess(Object smsCodeResponse) {
                if (isViewAttached()) {
                    view.onSmsCodeSent();
                }
            }

            // A failed SMS send reports onSmsCodeFailed, and the toast shows even when the view is
            // detached.
            @Override
            public void onError(@NotNull LocaleException e) {
                if (isViewAttached()) {
                    view.onSmsCodeFailed();
                }
                CommonToast.show(e.getMessage());
            }
        });
    }

    public void loginWithMobile(final int nation, final String log, final String latitude, final String loginAccount) {
        RxTools2Kt.subscribe(new IExec<UserInfo>() {
            @Override
            public UserInfo execute() throws Exception {
                // No verification code is sent; this uses the auto-register endpoint.
                UserInfo userInfo = accountManager.autoRegisterOrLogin(getContext2(), nation, log, latitude, loginAccount);
                return userInfo;
            }

            @Override
            public void onSuccess(UserInfo user) {
                // instanceof is false for null, so a null user skips storing, routing and clearing
                // the referrer.
                if (user instanceof UserInfo) {
                    // Unlike the code login, nation is not written onto the user before it is
                    // stored.
                    UserManager.getInstance().setUserInfo(user);
                    UserManager.getInstance().handleLogin(UserManager.getInstance().getUserInfo());
                    ConfigInfo.LoginConfig config = ConfigManager.getInstance().getConfigInfo().login;

                    // Either an empty nickname or sex 0 sends the user to the fill page, and only
                    // when login config exists. For example, nickname "Ann" with sex 0 and config
                    // present goes to the fill page, and nickname "Ann" with sex 1 goes home.
                    if ((TextUtils.isEmpty(user.nickname) || user.sex == 0) && config != null) {
                        AppFlyer.getInstance().trackLogin();
                        ARouter.getInstance()
                                .build("/personal/personal/fill")
                                .navigation();
                    } else {
                        ARouter.getInstance()
                                .build("/app/home")
                                .navigation();
                    }
                    // The login time is saved on both routes.
                    OpenAdManager.getInstance().saveLoginTime();
                    if (isViewAttached()) {
                        view.onLoginSuccess();
                    }
                    // 去清除GoogleReferrerManager里保存的referrer
                    GoogleReferrerManager.getInstance().clearReferrer();
                }

            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Errors are shown only while the view is attached; nothing is shown otherwise.
                if (isViewAttached()) {
                    view.showError(e.getMessage());
                }
            }
        });
    }
}
