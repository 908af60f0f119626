/*
 * Runs the phone-number login screen. initData picks the dial code: +91 maps to nation 8, and any
 * other code is forced to +1 and nation 9. It then watches the number field to drive the clear
 * icon and the next button, and asks for phone permission to prefill the SIM number. A tap on next
 * does one of three things: it logs in directly when the field still holds the prefilled number,
 * it requests an SMS code when none was sent for this text in the last 60 s, and otherwise it
 * opens the code screen. The presenter callbacks close the loader, and onSmsCodeSent stores the
 * send time that the next tap reads.
 */
package vchat.account.login.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.inno.innosdk.pb.InnoMain;
import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.kevin.core.app.AppManager;
import com.kevin.core.http.ui.KlLoader;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kotlin.Unit;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.contract.LoginMobileContract;
import vchat.account.login.presenter.LoginMobilePresenter;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.UserManager;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.util.StringUtil;
import vchat.common.widget.CommonToast;

@Route(path = "/account/login_mobile")
public class LoginMobileActivity extends BaseActivity<LoginMobilePresenter> implements LoginMobileContract.View {

  /**
   * Set by the binding class and nulled again by its unbind.
   */
  @BindView(R2.id.et_mobile)
  EditText mEtMobile;

  @BindView(R2.id.tv_next)
  TextView mTvNext;

  @BindView(R2.id.tv_district)
  TextView mTvDistrict;

  @BindView(R2.id.clean)
  ImageView clean;

  /**
   * 手机号格式
   */
  private String mobilePattern = "";

  /**
   * 手机号码是否被修改过
   */
  private boolean mobileEdited = false;

  /**
   * Set only by onActivityResult; while empty, getDistrictName derives a name from nationId.
   */
  private String districtName;

  /**
   * When non-empty, fillPhoneNumber strips the first value here that prefixes the SIM number; when
   * null or empty, only presetPrefixes are tried.
   */
  private List<ConfigInfo.Country> countryList;

  /**
   * Dial code with a leading '+', shown in mTvDistrict; the '+' is stripped before it is sent.
   */
  private String countryCode;

  /**
   * 8 for +91 and 9 otherwise; sent with loginWithMobile and passed to the code screen as
   * "nation".
   */
  private int nationId;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_login_mobile;
  }

  @Override
  protected int getStatusBarColor() {
    // Side effects: the status bar becomes transparent and the content view gets a top margin
    // equal to its height, so the layout does not sit under it.
    StatusBarUtil.setTransparent(this);
    BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
    return R.color.common_transparent;
  }

  /**
   * For nationId 9 on an English-language device the fallback yields "United States".
   */
  private String getDistrictName() {
    if (!TextUtils.isEmpty(districtName)) {
      return districtName;
    }
    // Used when no district was picked in onActivityResult. The name follows the code set in
    // initData: nationId 8 is +91, every other code is +1.
    return new Locale("", nationId == 8 ? "IN" : "US").getDisplayCountry();
  }

  @Override
  @Nullable
  protected LoginMobilePresenter createPresenter() {
    return new LoginMobilePresenter();
  }

  private SoftKeyboardStateHelper softKeyboardHelper;
  /**
   * Lifts mBottomView above the keyboard by setting its bottom margin to the keyboard height, then
   * resets it to 0. The null check registers the listener only once. mBottomView must sit in a
   * LinearLayout, or the cast throws.
   */
  private void setupSoftKeyboardListener() {
    if (softKeyboardHelper == null) {
      softKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
      softKeyboardHelper.addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
        @Override
        public void onKeyboardShown(int height) {
          // Skip the update once the activity is finishing.
          if (isFinishing()) {
            return;
          }
          Log.v("jdoe", "bottom: " + height);
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomView.getLayoutParams();
          layoutParams.bottomMargin = height;
          mBottomView.setLayoutParams(layoutParams);
        }

        @Override
        public void onKeyboardHidden() {
          if (isFinishing()) {
            return;
          }
          Log.v("jdoe", "bottom: " + 0);
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomView.getLayoutParams();
          layoutParams.bottomMargin = 0;
          mBottomView.setLayoutParams(layoutParams);
        }
      });
    }
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    initExtraData();
    setupSoftKeyboardListener();
    faceToolbar.setLeftText("Log in");
    faceToolbar.setLeftClickListener(v -> finish());
    // Example: a zip code of "91" gives "+91" and nation 8; "86" gives "+86", which falls to the
    // else branch and becomes "+1" with nation 9.
    countryCode = "+".concat(StringUtil.getCountryZipCode(getApplicationContext()));
    if (TextUtils.equals("+91", countryCode)) {
      nationId = 8;
    }else{ // 默认为美国区用户
      countryCode = "+1";
      nationId = 9;
    }
    mTvDistrict.setText(countryCode);
    mEtMobile.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        if (!mobileEdited) {
          mobileEdited = true;
        }

        if(!TextUtils.isEmpty(s.toString())){
          clean.setVisibility(View.VISIBLE);
        }else{
          clean.setVisibility(View.INVISIBLE);
        }

        // The label reads "login" only while the field equals the prefilled SIM number, because
        // that is the case the next tap logs in without a code.
        if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(s.toString())){
          mTvNext.setText(getString(R.string.account_login));
        }else{
          mTvNext.setText(getString(R.string.account_get_code));
        }
        // With mobilePattern empty, any non-blank text enables the button.
        mTvNext.setEnabled(isMobileValid());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    RxView.clicks(mTvNext)
        .throttleFirst(300, TimeUnit.MILLISECONDS).subscribe((Consumer<Unit>) unit -> {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(mEtMobile.getText().toString())) {
          showLoading(true);
          presenter.loginWithMobile(nationId, mTvDistrict.getText().toString().replaceAll
              ("\\+", ""), getDistrictName(), mEtMobile.getText().toString());
        } else if (System.currentTimeMillis() - SPUtils.getInstance().getLong(mEtMobile.getText().toString()) > 60 * 1000) {
          // This branch runs when no send time under this exact field text is newer than 60 s.
          // Example: if a code was sent at t, a tap at t+30 s opens the code screen and a tap at
          // t+61 s requests a new code. The key is the raw text, but the number sent has its
          // spaces removed.
          showLoading(true);
          presenter.sendSmsCode(mTvDistrict.getText().toString().replaceAll("\\+", ""), mEtMobile.getText().toString().replaceAll(" ", ""));
        } else {
          // Within the 60 s window this opens the code screen with the same extras onSmsCodeSent
          // passes, without sending a new SMS.
          Postcard path = ARouter.getInstance().build("/account/login_code");
          path.withInt("nation", nationId);
          path.withString("mobile", mEtMobile.getText().toString());
          path.withString("countyCode", mTvDistrict.getText().toString().replaceAll("\\+", ""));
          path.withString("countyName", getDistrictName());
          path.navigation();
        }
    });

    // On success the number is prefilled; on failure the keyboard is shown so the user can type
    // it.
    PermissionHelper permissionHelper = new PermissionHelper(this);
    permissionHelper.setPermissionSuccessListener(permission -> fillPhoneNumber());
    permissionHelper.setPermissionFailListener((permission, detail, code) -> showKeyboardDelayed());
    permissionHelper.requestPermissions("android.permission-group.PHONE");
  }

  private void initExtraData() {

  }
  /**
   * Holds the SIM number after prefix stripping; it stays empty unless prefilling worked, and the
   * next tap compares it with the field.
   */
  private String phoneNumber = "";
  private String[] presetPrefixes = {"+91", "+86", "+1"};
  /**
   * Only a number that starts with '+' and is longer than 3 characters gets prefix stripping.
   * Example: "+919876543210" with no countryList matches "+91" and becomes "9876543210". An empty
   * number shows the keyboard instead.
   */
  private void fillPhoneNumber() {
    TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    String phoneNumber = tMgr.getLine1Number();
    if (TextUtils.isEmpty(phoneNumber)) {
      showKeyboardDelayed();
      return;
    } else if (phoneNumber.startsWith("+")) {
      if (phoneNumber.length() > 3) {
        if (countryList != null && !countryList.isEmpty()) {
          for (int i = 0; i < countryList.size(); i++) {
            if (phoneNumber.startsWith(countryList.get(i).value)) {
              phoneNumber = phoneNumber.replace(countryList.get(i).value, "");
              break;
            }
          }
        }
        for (int i = 0; i < presetPrefixes.length; i++) {
          if (phoneNumber.startsWith(presetPrefixes[i])) {
            phoneNumber = phoneNumber.replace(presetPrefixes[i], "");
            break;
          }
        }
      }
    }
    // This is stored before setText, so the TextWatcher fired by setText already sees a match and
    // labels the button "login".
    this.phoneNumber = phoneNumber;
    // The permission callback can arrive after unbind has nulled the field.
    if(mEtMobile == null){
      return;
    }
    mEtMobile.setText(this.phoneNumber);
  }

  /**
   * Spaces are dropped before checking, and Pattern.matches must match the whole string rather
   * than a part of it.
   */
  private boolean isMobileValid() {
    String text = mEtMobile.getText().toString();
    text = text.replaceAll(" ", "");
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    if (TextUtils.isEmpty(mobilePattern)) {
      return true;
    }
    return Pattern.matches(mobilePattern, text);
  }

  private void showKeyboardDelayed() {
    if(mEtMobile == null){
      return;
    }
    // Posted on the field's handler so onDestroy can cancel it; the check inside is repeated
    // because the activity may finish during the 400 ms wait.
    mEtMobile.postDelayed(() -> {
      if (!isFinishing() && mEtMobile != null) {
        KeyboardUtils.showSoftInput(mEtMobile, InputMethodManager.SHOW_IMPLICIT);
      }
    }, 400);
  }

  @Override
  public void onSmsCodeSent() {
    showLoading(false);
    // The send time is keyed by the raw field text, which is the key the next tap's 60 s check
    // reads.
    SPUtils.getInstance().put(mEtMobile.getText().toString(), System.currentTimeMillis());
    CommonToast.show(R.string.common_login_verification_sended);
    Postcard path = ARouter.getInstance().build("/account/login_code");
    path.withInt("nation", nationId);
    path.withString("mobile", mEtMobile.getText().toString());
    path.withString("countyCode", mTvDistrict.getText().toString().replaceAll("\\+", ""));
    path.withString("countyName", getDistrictName());
    path.navigation();
  }

  @Override
  public void onLoginSuccess() {
    // Reports the logged-in user id to InnoMain; this relies on UserManager already holding the
    // user info when the presenter calls back.
    Map<String, Object> map = new HashMap<>();
    map.put("action", "saveUserInfo");
    map.put("member_id", String.valueOf(UserManager.getInstance().getUserInfo().userId));
    InnoMain.changeValueMap(map);
    showLoading(false);
    finish();
  }

  @Override
  public void onSmsCodeFailed() {
    showLoading(false);
  }

  @OnClick({R2.id.ll_district, R2.id.clean})
  public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.ll_district) {
      // the district selector has no action
    } else if (id == R.id.clean) {
      mEtMobile.setText("");
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // On touch-down outside the focused EditText the keyboard is hidden; the event still goes to
    // super, so the tap is handled as usual.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (isTouchOutsideEditText(v, ev)) {
        hideKeyboard(v.getWindowToken());
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Example: a field at window (40, 300) sized 600×100 spans y 300–400, so a touch at y 450 counts
   * as outside. A null or non-EditText view is never outside.
   */
  protected boolean isTouchOutsideEditText(View view, MotionEvent ev) {
    if (view != null && (view instanceof EditText)) {
      int[] location = { 0, 0 };
      view.getLocationInWindow(location);
      int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
      return ev.getX() < left || ev.getX() > right || ev.getY() > bottom || ev.getY() < top;
    }
    return false;
  }

  private void hideKeyboard(IBinder token) {
    if (token != null) {
      InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 with RESULT_OK is handled; of its extras, only "name" is kept, for
    // getDistrictName.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1: {
          data.getStringExtra("code");
          data.getStringExtra("flag");
          districtName = data.getStringExtra("name");
          break;
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back exits the app through AppManager instead of returning to a previous screen.
    AppManager.getInstance().exitApp(this);
  }

  @Override
  public void showError(String detailMessage) {
    showLoading(false);
    Log.v("jdoe", "detail: " + detailMessage);
    CommonToast.show(detailMessage);
  }

  private void showLoading(boolean show) {
    if (show) {
      KlLoader.showLoader(this);
    } else {
      KlLoader.dismissLoader();
    }
  }

  @Override
  protected void onDestroy() {
    // This clears pending posts such as the delayed keyboard call; getHandler returns null while
    // the view is detached.
    if(mEtMobile.getHandler() != null){
      mEtMobile.getHandler().removeCallbacksAndMessages(null);
    }
    super.onDestroy();
  }

  @BindView(R2.id.toolbar)
  FaceToolbar faceToolbar;

  /**
   * Its bottom margin follows the keyboard height through setupSoftKeyboardListener.
   */
  @BindView(R2.id.tv_next_layout)
  View mBottomView;

}
