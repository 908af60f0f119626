/*
 * Handles the SMS code step of phone login. It shows the number the code went to, counts down
 * until a new code may be requested, and submits the code once all digits are typed. Each send
 * time is stored under the mobile number, so initData can shorten the countdown when the screen is
 * reopened soon after a send. Presenter callbacks drive the rest: onSmsCodeSent restarts the
 * countdown, showError clears the input for another try, and onLoginSuccess closes this screen and
 * the mobile entry screen.
 */
package vchat.account.login.view;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.inno.innosdk.pb.InnoMain;
import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.app.AppManager;
import com.kevin.core.http.ui.KlLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import vchat.account.R;
import vchat.account.login.contract.LoginCodeContract;
import vchat.account.login.presenter.LoginCodePresenter;
import vchat.common.manager.UserManager;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.widget.CommonToast;
import vchat.common.widget.IdentifyingCodeView;

@Route(path = "/account/login_code")
public class LoginCodeActivity extends BaseActivity<LoginCodePresenter> implements LoginCodeContract.View {
    /**
     * Resend countdown in milliseconds; onTick rounds up, so the first label shows 60 (59500 /
     * 1000 = 59, plus 1).
     */
    private static final int TIME_COUNT = 59500;
    @BindView(R.id.toolbar)
    FaceToolbar faceToolbar;
    @BindView(R.id.sent_mobile)
    TextView sentMobile;
    @BindView(R.id.icv)
    IdentifyingCodeView mIcv;

    @BindView(R.id.tv_resend)
    TextView mTvResend;
    @BindView(R.id.ll_resend)
    LinearLayout mLlResend;

    @Autowired(name = "mobile")
    public String mMobile;
    @Autowired(name = "nation")
    public int nation;

    @Autowired(name = "countyCode")
    public String mCountyCode;
    @Autowired(name = "countyName")
    public String mCountyName;
    private CountDownTimer countDownTimer;
    /**
     * Current countdown length; shortened in initData after a recent send and reset to TIME_COUNT
     * when a countdown ends.
     */
    int countdownMillis = TIME_COUNT;

    private void showKeyboardDelayed() {
        // Opens the keyboard after 300 ms; the null check covers the view being unbound by the
        // time the task runs.
        mIcv.postDelayed(() -> {
            if (mIcv != null) {
                mIcv.setKeyboardVisible(true);
            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setTranslucent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_transparent;
    }

    @Override
    public void onSmsCodeSent() {
        CommonToast.show(R.string.common_login_verification_sended);
        startResendCountdown();
        // Keyed by the mobile number, so reopening this screen for the same number resumes the
        // countdown.
        SPUtils.getInstance().put(mMobile, System.currentTimeMillis());
    }

    @Override
    public void onLoginSuccess() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "saveUserInfo");
        // Reads the current user id from UserManager, so this relies on the login having already
        // stored that user.
        params.put("member_id", String.valueOf(UserManager.getInstance().getUserInfo().userId));
        InnoMain.changeValueMap(params);
        showLoading(false);
        try {
            // Closes the mobile entry screen behind this one; if it cannot be found, the exception
            // is swallowed and this screen still finishes.
            AppManager.getInstance().getActivity(LoginMobileActivity.class).finish();
        } catch (Exception e) {
        }
        mIcv.setKeyboardVisible(false);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        // Replaces the injected value and defaults to 0 when the extra is absent.
        nation = getIntent().getIntExtra("nation", 0);
        faceToolbar.setTitle(getString(R.string.verification_code));
        faceToolbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Example: a code sent for this number 20000 ms ago leaves 39500 ms, so the label starts
        // at 40 instead of 60. A send older than TIME_COUNT, or no stored time, keeps the full
        // 59500 ms.
        long smsSendTime = SPUtils.getInstance().getLong(mMobile);
        long now = System.currentTimeMillis();
        long elapsed = now - smsSendTime;
        if (elapsed < countdownMillis) {
            long remaining = countdownMillis - (System.currentTimeMillis() - smsSendTime);
            countdownMillis = (int) remaining;
        }

        startResendCountdown();

        // Fires once all digits are entered; the loader stays up until the presenter answers
        // through onLoginSuccess or showError.
        mIcv.setInputCompleteListener(() -> {
            mIcv.setKeyboardVisible(false);
            showLoading(true);
            presenter.loginWithCode(nation, mCountyCode, mCountyName, mMobile, mIcv.getTextContent());
        });
        showKeyboardDelayed();
        sentMobile.setText("+" + mCountyCode + " " + mMobile);
        //键盘出现或消失监听
        new SoftKeyboardStateHelper(getWindow().getDecorView()).addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (mLlResend == null) {
                    return;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlResend.getLayoutParams();
                layoutParams.bottomMargin = height;
                mLlResend.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyboardHidden() {
                if (mLlResend == null) {
                    return;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlResend.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mLlResend.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void showError(String detail) {
        // Errors arriving while the screen is finishing are ignored, so no toast or view access
        // hits a closing activity.
        if (isFinishing()) {
            return;
        }
        showLoading(false);
        Log.v("LoginLog", "detail: " + detail);
        CommonToast.show(detail);
        // Clears the typed digits and reopens the keyboard so the user can retry at once.
        mIcv.clearText();
        showKeyboardDelayed();
    }

    private void startResendCountdown() {
        //重发按钮倒计时
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isFinishing()) {
                    return;
                }
                // Adds 1 to the whole seconds left, so the label never shows 0 before onFinish
                // (500 ms left shows 1).
                mTvResend.setText(String.format(getString(R.string.common_resend_count_time), (millisUntilFinished / 1000 + 1)));
                //不可点击
                mLlResend.setEnabled(false);
                mTvResend.setEnabled(false);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // The next countdown, started by onSmsCodeSent after a resend, runs the full
                // length again.
                countdownMillis = TIME_COUNT;
                //发送按钮文本重置
                mTvResend.setText(getString(R.string.common_resend));
                //可点击
                mLlResend.setEnabled(true);
                mTvResend.setEnabled(true);
            }
        }.start();
    }

    private void showLoading(final boolean visible) {
        if (visible) {
            // Modal loader shown while the code is checked; dismissed in onLoginSuccess and
            // showError.
            KlLoader.showLoaderWithText(this, getString(R.string.common_validation));

        } else {
            KlLoader.dismissLoader();
        }
    }

    private static final Handler handler = new Handler() {
    };

    //正则表达式，提取手机短信验证码
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4}(?!\\d)");

    private final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private SmsObserver smsObserver;

    class SmsObserver extends ContentObserver {

        protected SmsObserver() {
            super(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not run after the views are destroyed.
        countDownTimer.cancel();
        try {
            if (smsObserver != null) {
                getContentResolver().unregisterContentObserver(smsObserver);
            }
            // Drops pending messages and runnables on the window's handler; any failure in this
            // cleanup is ignored.
            getWindow().getDecorView().getHandler().removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @OnClick(R.id.ll_resend)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_resend:
                // Only reachable after a countdown has finished, because onTick keeps this row
                // disabled.
                presenter.sendSmsCode(mCountyCode, mMobile);
                break;
        }
    }

    @Nullable
    @Override
    protected LoginCodePresenter createPresenter() {
        return new LoginCodePresenter();
    }
}
