/*
 * Presenter for the SMS-code login step. sendSmsCode asks the server for a code, and loginWithCode
 * submits the account and code. Both hand their network call to RxTools2Kt.subscribe, which runs
 * execute and then onSuccess or onError. A successful login stores the user and routes either to
 * the profile-fill page or home. It then uploads the FCM token, tells the view, and clears the
 * saved referrer. Calls to the view are guarded by isViewAttached so that a detached screen is
 * skipped.
 */
package vchat.account.login.presenter;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.basemvp.BasePresenter;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.contract.LoginCodeContract;
import vchat.account.login.model.AccountManagerImpl;
import vchat.account.login.model.IAccountManager;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.SmsCodeResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.fcm.FcmManager;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.perferrer.GoogleReferrerManager;
import vchat.common.report.AppFlyer;

public class LoginCodePresenter extends BasePresenter<LoginCodeContract.View>
        implements LoginCodeContract.Presenter {

    IAccountManager accountManager;

    {
        // Instance initializer, so every presenter gets its own AccountManagerImpl before any
        // method runs.
        accountManager = new AccountManagerImpl();
    }

    public void loginWithCode(final int nation, final String log, final String latitude, final String loginAccount, final String sign) {
        RxTools2Kt.subscribe(new IExec<UserInfo>() {
            @Override
            public UserInfo execute() throws Exception {
                // getContext2 is read here, inside execute, at the time the request is made.
                UserInfo userInfo = accountManager.registerOrLogin(getContext2(), nation, log, latitude, loginAccount, sign);
                return userInfo;
            }

            @Override
            public void onSuccess(UserInfo user) {
                // For a null user nothing happens, and the referrer stays stored for the next
                // attempt.
                if (user != null) {
                    if (user instanceof UserInfo) {
                        // The nation is written onto the user before it is stored, so the stored
                        // user carries the nation that was sent in the request.
                        user.nation = nation;
                        UserManager.getInstance().setUserInfo(user);
                        // handleLogin receives the user read back from UserManager rather than the
                        // local reference.
                        UserManager.getInstance().handleLogin(UserManager.getInstance().getUserInfo());
                        ConfigInfo.LoginConfig config = ConfigManager.getInstance().getConfigInfo().login;

                        // A user with an empty nickname goes to the fill page only when the server
                        // config has a login section. For example, nickname "" with config present
                        // goes to the fill page, but nickname "" with a null config goes home.
                        if (TextUtils.isEmpty(user.nickname) && config != null) {
                            AppFlyer.getInstance().trackLogin();
                            ARouter.getInstance()
                                    .build("/personal/personal/fill")
                                    .navigation();
                        } else {
                            ARouter.getInstance()
                                    .build("/app/home")
                                    .navigation();
                        }
                        // Runs on both routes, after navigation has started.
                        FcmManager.getInstance().uploadFcmToken();
                        if (isViewAttached()) {
                            view.onLoginSuccess();
                        }
                    }
                    // 去清除GoogleReferrerManager里保存的referrer
                    GoogleReferrerManager.getInstance().clearReferrer();
                }

            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Login errors are shown as the exception message only while the view is attached.
                if (isViewAttached()) {
                    view.showError(e.getMessage());
                }
            }
        });
    }

    public void sendSmsCode(final String codeStr, final String code) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                // The second argument, code, is passed to sendSmsCode as the phone number.
                SmsCodeResponse response = accountManager.sendSmsCode(getContext2(), codeStr, code);
                return response;
            }

            @Override
            public void onSuccess(Object smsCodeResponse) {
                if (isViewAttached()) {
                    view.onSmsCodeSent();
                }
            }

            // A failed SMS send reaches the view only if it is attached.
            @Override
            public void onError(@NotNull LocaleException e) {
                if (isViewAttached()) {
                    view.showError(e.getMessage());
                }
            }
        });
    }
}
