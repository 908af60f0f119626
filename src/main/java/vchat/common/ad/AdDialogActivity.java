/*
 * A dialog screen that asks the user to recharge, with other options beside it: a free reward
 * video, a game center or lottery link, and a bottom banner ad. onCreate reads how many free
 * videos remain and uses that count to choose banner slot 5 or 4. It then sets the buttons by
 * whether the user has opened this dialog before, wires the clicks and fills the reward ad cache.
 * Banners arrive from AdPresenter through showAdLayout. Every exit goes through finish, which also
 * sets the close transition.
 */
package vchat.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.analytics.Analytics;
import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.AdGetFreeView;
import vchat.common.widget.CommonToast;
import vchat.common.widget.DialogBtnView;

public class AdDialogActivity extends ForegroundActivity<AdPresenter> implements AdContract.View {
    RelativeLayout rootView;
    AppCompatImageView closeButton;
    DialogBtnView cancelButton;
    DialogBtnView okButton;
    AdGetFreeView getFreeView;
    /**
     * Free reward videos left, read from RewardAdHandle in onCreate. It must be set before
     * loadBannerAd, which picks the banner slot from it.
     */
    int rewardCount = 0;

    /**
     * 解锁屏幕方向
     */
    private boolean unlockScreenOrientation() {
        // Uses reflection to reach Activity's private mActivityInfo and sets its orientation to
        // unspecified. Returns false if the field cannot be found or read; the caller ignores the
        // result.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks the slot from the free count. For example, rewardCount 2 uses slot 5 and 0 uses slot
     * 4. The new-config path hands only the id to the presenter, while the old path looks up the
     * Ads entry itself. A disabled slot, or an ad list not fetched yet (the enabled checks then
     * return false), shows no banner.
     */
    private void loadBannerAd() {
        boolean show = false;
        if (ConfigManager.getInstance().getConfigInfo().commonConfig.ad_banner_newconfig_enable) {
            LogUtil.i("dev_addialog", "banner走的新配置");
            //走新链
            if (this.rewardCount > 0) {
                if (AdManager.getInstance().isAd5Enabled()) {
                    presenter.prepareAdById(5);
                }
            } else {
                if (AdManager.getInstance().isAd4Enabled()) {
                    presenter.prepareAdById(4);
                }
            }
        } else {
            LogUtil.i("dev_addialog", "banner走的老配置");
            //走老链
            Ads ads = null;
            if (this.rewardCount > 0) {
                if (AdManager.getInstance().isAd5Enabled()) {
                    show = true;
                    ads = AdManager.getInstance().getAd(5);
                }
            } else {
                if (AdManager.getInstance().isAd4Enabled()) {
                    show = true;
                    ads = AdManager.getInstance().getAd(4);
                }
            }

            // show is true only when the slot's enabled check passed, so the presenter never gets
            // a disabled entry here.
            if (show && ads != null) {
                presenter.prepareAd(ads);
            }
        }
    }


    /**
     * Runs on every onCreate. The flag is read before it is set, as MessageDiamondManager's
     * first-sent flags are: the user's first dialog offers recharge only, later ones the free ad
     * and the game center or lottery too. The flag goes to a preference file named by the user id,
     * e.g. id 42 gives file "42".
     */
    private void markGiftMessageSent() {
        // The preference file is named by user id, so the flag is per user. Another user on the
        // same device starts again at the recharge-only dialog.
        String uid = "" + UserManager.getInstance().getUserInfo().userId;
        // getBoolean returns false when the key is absent, so a user with no stored flag counts as
        // a first-timer.
        boolean sent = SPUtils.getInstance(uid).getBoolean("KEY_GIFT_MSG_FIRST_SENT");
        SPUtils.getInstance(uid).put("KEY_GIFT_MSG_FIRST_SENT", true);
        setupOkButton();
        if (!sent) {
            getFreeView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            // Later dialogs label the cancel button to match its click target: lottery text when
            // no game center URL is configured, game center text otherwise.
            cancelButton.setBtnText(getString(TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.gameCenter)
                    ? R.string.play_luckdraw_getmore : R.string.play_games_get_more));
        }
    }

    /**
     * 判断是否为透明或浮窗主题的 Activity
     */
    private boolean isTranslucentActivity() {
        boolean result = false;
        // Reads the platform's internal Window styleable array, styles it with this activity's
        // theme, and passes it to the hidden static ActivityInfo.isTranslucentOrFloating. Any
        // reflection failure leaves the result false, and the orientation is then left alone.
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] windowStyle = (int[]) windowField.get(null);
            final TypedArray ta = obtainStyledAttributes(windowStyle);
            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            result = (boolean) isTranslucentOrFloating.invoke(null, ta);
            ta.recycle();
            isTranslucentOrFloating.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Called on first and later dialogs alike, so the OK button always shows the recharge
     * background and text.
     */
    private void setupOkButton() {
        okButton.setBtnBackground(R.drawable.common_shape_bg_dialog_right);
        okButton.setBtnText(getString(R.string.charge));
    }

    public static final void launch(Context context) {
        // No extras are passed. The dialog reads all its state from the managers in onCreate.
        Intent intent = new Intent(context, AdDialogActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so it applies to this close; an enter animation of 0 means none.
        overridePendingTransition(0, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 上透明主题时解锁屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            unlockScreenOrientation();
        }
        // On Android 8.0, a translucent or floating activity with a fixed orientation fails inside
        // super.onCreate, so the check and unlock must run before this call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addialog);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        closeButton = (AppCompatImageView) findViewById(R.id.iv_close);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView content = (TextView) findViewById(R.id.content);
        okButton = (DialogBtnView) findViewById(R.id.btn_ok);
        cancelButton = (DialogBtnView) findViewById(R.id.btn_cancel);
        getFreeView = (AdGetFreeView) findViewById(R.id.ad_getfreeview);
        // Must stay ahead of loadBannerAd, which reads it.
        rewardCount = RewardAdHandle.getInstance().getFreeLeftCount();
        loadBannerAd();
        // Runs after findViewById because it changes the OK, cancel and free-video views.
        markGiftMessageSent();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recharge without finishing, so the dialog is still there when the user
                // comes back.
                LocalH5Provider.getInstance().openRecharge(AdDialogActivity.this, "", "?from=1");
            }
        });
        getFreeView.setTitleSize(16);
        getFreeView.setVerticalPadding(DensityUtil.dpToPx(AdDialogActivity.this, 9), DensityUtil.dpToPx(AdDialogActivity.this, 9));
        getFreeView.setBg(R.drawable.shape_bg_20cornor_getfree);
        getFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("306");
                // If showGetFreeAd returns true, the dialog closes at once. Otherwise the
                // callbacks drive the loading state: onReady starts it, onDisplayed and onFailed
                // stop it, and onLoaded stops it, plays the ready ad and closes the dialog.
                boolean showResult = RewardAdHandle.getInstance().showGetFreeAd(AdDialogActivity.this, new RewardAdManager.IRewardAd() {
                    @Override
                    public void onRewardResult(boolean reward, String orderId, int eventType) {
                        // Only a granted reward is claimed, tagged 1 and with the ad's order id.
                        if (reward) {
                            RewardAdHandle.getInstance().requestReward(AdDialogActivity.this, 1, orderId);
                        }
                    }

                    @Override
                    public void onDisplayed(int type) {
                        // The isFinishing guards stop callbacks that arrive after the dialog
                        // closed from touching its views.
                        if (!isFinishing()) {
                            getFreeView.stopLoading();
                        }
                    }

                    @Override
                    public void onLoaded(int type) {
                        if (!isFinishing()) {
                            getFreeView.stopLoading();
                            RewardAdManager.getInstance().playReadyAd(AdDialogActivity.this, 1);
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(int type) {
                        if (!isFinishing()) {
                            getFreeView.stopLoading();
                        }
                        // Shown even while finishing, using the application context instead of the
                        // closing activity.
                        CommonToast.show(KlCore.getContext().getString(R.string.video_flied));
                    }

                    @Override
                    public void onReady(int type) {
                        if (!isFinishing()) {
                            getFreeView.startLoading();
                        }
                    }
                });
                if (showResult) {
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the cancel label: game center when its URL is set, otherwise the
                // lottery with its own analytics event. The dialog closes either way.
                if (!TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.gameCenter)) {
                    LocalH5Provider.getInstance().openGameCenter(AdDialogActivity.this, "", "103");
                } else {
                    Analytics.getInstance().trackEvent("307");
                    LocalH5Provider.getInstance().openLottery(AdDialogActivity.this, "", "103");
                }
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fills the reward ad cache once all views and listeners are set.
        RewardAdManager.getInstance().fillAds(this);
    }

    @Nullable
    @Override
    protected AdPresenter createPresenter() {
        return new AdPresenter();
    }

    @Override
    public void showAdLayout(@NotNull AdLayout adLayout, @NotNull Ads ads) {
        // Full width, 84dp tall and pinned to the bottom of the root layout; each call adds one
        // more view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 84));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLayout.setLayoutParams(layoutParams);
        rootView.addView(adLayout);
    }

    /**
     * Left empty, since this screen acts only on showAdLayout.
     */
    @Override
    public void onAdItem(@NotNull Ads ads, @NotNull AdItem localItem) {

    }
}
