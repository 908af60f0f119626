/*
 * Runs the social and phone login screen. It plays a looping background video, and the Facebook,
 * Google and phone entries open only after the agreement checkbox is ticked. A successful sign-in
 * then becomes a backend login. A Google result arrives through onActivityResult and a Facebook
 * result through the registered callback; each stores the provider account and copies the profile
 * name into information when one is available. It then either downloads the profile picture first,
 * with onFileDownloaded continuing the login, or logs in at once. onUserLoaded stores the returned
 * user; a user without a nickname gets a profile filled in through PersonalFillPresenter, and any
 * other user goes to the home screen.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import sdk.android.innoplayer.playercore.view.InnoVideoView;

import vchat.account.R;
import vchat.account.login.bean.Information;
import vchat.account.login.contract.LoginContract;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.LoginPresenter;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.account.login.view.widget.LoginRecommendView;
import vchat.common.ad.openad.OpenAdManager;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.CloseLoginEvent;
import vchat.common.fcm.FcmManager;
import vchat.common.helper.config.ConfigServiceHandler;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.report.AppFlyer;
import vchat.common.util.StringUtil;
import vchat.common.web.WebUtil;

/**
 * 登录Activity
 */
@Route(path = "/account/login")
public class LoginActivity extends ForegroundActivity<LoginPresenter> implements LoginContract.View, PersonalFillContract.View {

    /**
     * Must be ticked before a Facebook, Google or phone login starts; see checkProtocolAgreed.
     */
    @BindView(R.id.check_protocol)
    CheckBox checkProtocl;
    @BindView(R.id.video_view)
    InnoVideoView mVideoView;
    /**
     * Created in playVideo only once the presenter reports the video URL, so it is null until then
     * and each lifecycle method checks for null.
     */
    private InnoMediaPlayer mediaPlayer;
    @BindView(R.id.login_remmend_view)
    LoginRecommendView recommendView;
    @BindView(R.id.login_layout)
    LinearLayout loginLayout;
    /**
     * Dial prefix derived in initData; only "+91" is kept as read, and any other value is replaced
     * by "+1".
     */
    private String phoneCode;
    /**
     * Passed with every loginByAccount call; initData sets it to 8 or 9 from the dial prefix.
     */
    private int nation;
    private GoogleSignInClient googleSignInClient;
    /**
     * Receives the activity results forwarded from onActivityResult; created in initLoginSdks
     * before the Facebook callback is registered on it.
     */
    private CallbackManager callbackManager;

    /**
     * Set on Facebook success and checked in onFileDownloaded to pick which provider id to log in
     * with.
     */
    private LoginResult loginResult;
    /**
     * Set on Google success; plays the same role as loginResult for the Google path.
     */
    private GoogleSignInAccount googleAccount;
    /**
     * Profile data gathered during sign-in (name, downloaded avatar path, uploaded avatar path,
     * age), sent by updateUserInfo after login when the user has no nickname.
     */
    private vchat.account.login.bean.Information information;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getStatusBarColor() {
        // Makes the status bar translucent with dark icons as a side effect; the transparent
        // colour lets the video show behind it.
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setLightMode(this);
        return R.color.common_transparent;
    }

    @Override
    protected void onPreparePresenters() {
        // Registered here so getPresenter(PersonalFillPresenter.class) can find it in onUserLoaded
        // and onAvatarUploaded.
        addPresenter(new PersonalFillPresenter());
        super.onPreparePresenters();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent event) {
        finish();
    }

    @Override
    public void onSaveSuccess() {

    }

    @Override
    public void onSaveFailed() {

    }

    @Override
    public void onFileDownloaded(String url) {
        information.avatarUrl = url;
        // 2 = Facebook, 3 = Google
        if (loginResult != null) {
            presenter.loginByAccount(2, loginResult.getAccessToken().getUserId(), nation);
        }

        if (googleAccount != null) {
            presenter.loginByAccount(3, googleAccount.getId(), nation);
        }
    }

    @Override
    public void onVideoReady(String url) {
        playVideo(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1001 is the request code used when starting the Google sign-in intent in onViewClicked.
        if (requestCode == 1001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
        // Every result, the Google one included, is also handed to the Facebook SDK so its
        // LoginManager callback can fire.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Unregistered in onDestroy, so close receives CloseLoginEvent only while the activity
        // lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }
        if (recommendView != null) {
            recommendView.stop();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(value = {R.id.facebook, R.id.google, R.id.phone, R.id.tv_privacy_policy, R.id.tv_agreement})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.facebook:
                // Asks only for public_profile; the result returns through onActivityResult and
                // the callback set up in registerFacebookCallback.
                if (checkProtocolAgreed()) {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                }
                break;
            case R.id.google:
                if (checkProtocolAgreed()) {
                    startActivityForResult(googleSignInClient.getSignInIntent(), 1001);
                }
                break;
            case R.id.phone:
                if (checkProtocolAgreed()) {
                    ARouter.getInstance().build("/account/login_mobile").navigation();
                }
                break;
            case R.id.tv_privacy_policy:
                // Opens the policy page only when the cached config already carries its URL;
                // otherwise it requests the config again, so the user has to tap a second time
                // once it has loaded.
                if (ConfigManager.getInstance().getConfigInfo().h5 != null
                        && !TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.policy)) {
                    WebUtil.start(this, getString(R.string.common_user_privacy_policy),
                            ConfigManager.getInstance().getConfigInfo().h5.policy);
                } else {
                    requestConfig();
                }
                break;
            case R.id.tv_agreement:
                // Same rule as the privacy policy: show the page if the protocol URL is known,
                // else fetch the config again.
                if (ConfigManager.getInstance().getConfigInfo().h5 != null
                        && !TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.protocol)) {
                    WebUtil.start(this, getString(R.string.common_user_agreement),
                            ConfigManager.getInstance().getConfigInfo().h5.protocol);
                } else {
                    requestConfig();
                }
                break;
        }
    }

    @Nullable
    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // For example, a country zip code of "91" gives "+91" and nation 8; any other value, such
        // as "44", gives nation 9 and the prefix becomes "+1".
        phoneCode = "+".concat(StringUtil.getCountryZipCode(getApplicationContext()));
        if (TextUtils.equals("+91", phoneCode)) {
            nation = 8;
        } else {
            nation = 9;
            phoneCode = "+1";
        }
        // Each visit starts with a fresh profile record whose age is preset to 1; the sign-in
        // steps fill in the name and avatar.
        information = new Information();
        information.age = 1;
        recommendView.setActivity(this);
        // Sign-in clients must exist before any button is clicked, since onViewClicked uses
        // googleSignInClient directly.
        initLoginSdks();

        // The presenter answers through onVideoReady, which starts the background video.
        presenter.loadLoginVideo();
    }

    /**
     * Shows a toast and returns false when the box is unticked, so callers just skip the login.
     */
    private boolean checkProtocolAgreed() {
        if (!checkProtocl.isChecked()) {
            ToastUtil.showToastMessage(getString(R.string.please_agree_to_the_policy_first));
            return false;
        }
        return true;
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            LogUtil.log("LoginLog", "google login in success: ");
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged and no login is attempted.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleAccount = account;
            // The display name goes into the email field of information, which onUserLoaded later
            // checks to decide whether the profile can be filled without the fill screen.
            information.email = account.getDisplayName();
            LogUtil.logMessage("name==" + account.getDisplayName() + "-----" + account.getPhotoUrl());
            // With a photo, the login waits for the download and continues in onFileDownloaded;
            // without one, it logs in straight away with provider type 3.
            if (account.getPhotoUrl() != null) {
                presenter.downloadFile(account.getPhotoUrl().toString());
            } else {
                presenter.loginByAccount(3, account.getId(), nation);
            }

        } catch (ApiException e) {
            LogUtil.log("LoginLog", "signInResult:failed code=" + e.getStatusCode() + "   message--" + e.getMessage());
        }
    }

    private void registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.log("LoginLog", "facebook success: ");
                // Kept on the activity so onFileDownloaded can log in with this token's user id
                // after the picture download.
                LoginActivity.this.loginResult = loginResult;
                // Without a current Profile there is no name or picture, so the login goes ahead
                // with the user id alone.
                if (Profile.getCurrentProfile() != null) {
                    // Requests a square picture of 100 dp per side, converted to pixels for this
                    // device.
                    String facebook_url = Profile.getCurrentProfile().getProfilePictureUri(DensityUtil.dpToPx(getBaseContext(), 100.0F), DensityUtil.dpToPx(getBaseContext(), 100.0F)).toString();
                    information.email = Profile.getCurrentProfile().getName();
                    presenter.downloadFile(facebook_url);
                    LogUtil.log("facebook_url==", facebook_url);
                } else {
                    presenter.loginByAccount(2, loginResult.getAccessToken().getUserId(), nation);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.log("LoginLog", "facebook cancel: ");
            }

            @Override
            public void onError(FacebookException exception) {
                LogUtil.log("LoginLog", "facebook error: " + exception.toString());
            }
        });
    }

    private void initPlayerListener() {
        // Player events are only logged by label; no view reacts to them.
        mediaPlayer.setPlayListener((what, extra, arg) -> {
            switch (what) {
                case 1001:
                    LogUtil.log("media_player", "prepareing");

                    break;
                case 1002:
                    LogUtil.log("media_player", "prepared");

                    break;
                case 1006:
                    LogUtil.log("media_player", "complete");
                    break;
                case 2001:
                    LogUtil.log("media_player", "显示第一帧了");

                    break;
                case 3000:
                    LogUtil.log("media_player", "error");
                    break;
                case 2003:
                    LogUtil.log("media_player", "seek frame display");

                    break;
                default:
                    break;
            }
        });
    }

    private void requestConfig() {
        // Fetches the app config again; used when a policy or agreement URL is missing from the
        // cached config.
        ConfigServiceHandler.initPrimaryConfig(this);
    }

    private void initLoginSdks() {
        //初始化google
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // An earlier Google or Facebook session is only logged here; the login buttons are still
        // shown.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            LogUtil.log("LoginLog", "google: already login in");
        }
        //初始化facebook
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LogUtil.log("LoginLog", "facebook: already login in");

        }
        // Must be created before registerFacebookCallback, which binds the LoginManager callback
        // to this manager.
        callbackManager = CallbackManager.Factory.create();
        registerFacebookCallback();
    }

    private void playVideo(String url) {
        // A new player is built on each call, with hardware decoding turned off, and bound to
        // mVideoView.
        mediaPlayer = new InnoMediaPlayer(KlCore.getContext());
        mediaPlayer.enableHardwareDecode(false);
        //设置渲染模式
        mVideoView.setRenderMode(1);
        mediaPlayer.setPlayerView(mVideoView);
        mVideoView.setKeepScreenOn(true);
        //设置循环
        mediaPlayer.setLooping(true);
        initPlayerListener();
        if (mVideoView != null) {
            //跳转时间
            mediaPlayer.seekTo(0, 0);
            //播放地址
            mediaPlayer.setVideoPath(url);
            //开始播放
            mediaPlayer.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Pauses only while playing, so a player that has not started is left as it is.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Resuming restarts the video from the beginning rather than from where it paused.
            mediaPlayer.seekTo(0, 0);
            mediaPlayer.startPlay();
        }
    }

    @Override
    public void onUserLoaded(UserInfo userInfo) {
        if (userInfo != null && userInfo instanceof UserInfo) {
            UserInfo user = userInfo;
            UserManager.getInstance().setUserInfo(user);
            // Stores the user first, then runs the shared login handling on the stored instance.
            UserManager.getInstance().handleLogin(UserManager.getInstance().getUserInfo());
            ConfigInfo.LoginConfig loginConfig = ConfigManager.getInstance().getConfigInfo().login;
            // 没有昵称时先补全资料
            if (TextUtils.isEmpty(user.nickname) && (loginConfig != null)) {
                AppFlyer.getInstance().trackLogin();
                // Order of preference: upload the downloaded avatar, which finishes in
                // onAvatarUploaded; else send the name alone; else open the manual fill screen
                // when no name was obtained.
                if (!TextUtils.isEmpty(information.avatarUrl)) {
                    getPresenter(PersonalFillPresenter.class).uploadAvatar(new File(information.avatarUrl));
                } else {
                    if (TextUtils.isEmpty(information.email)) {
                        ARouter.getInstance().build("/personal/personal/fill").navigation();
                    } else {
                        getPresenter(PersonalFillPresenter.class).updateUserInfo(information);
                    }
                }

            } else {
                ARouter.getInstance().build("/app/home").navigation();
            }
            // Runs for every non-null user, whichever branch was taken above.
            FcmManager.getInstance().uploadFcmToken();
            OpenAdManager.getInstance().saveLoginTime();
        }
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onAvatarUploaded(UploadImageResponse response) {
        // Next step after uploadAvatar: the server path goes into the accessToken field of
        // information and the returned url becomes the local user's avatar, which is saved before
        // the profile is sent.
        information.accessToken = response.path;
        UserManager.getInstance().getUserInfo().avatar = response.url;
        UserManager.getInstance().saveUserInfo();
        getPresenter(PersonalFillPresenter.class).updateUserInfo(information);
    }
}
