/*
 * A translucent screen shown around a reward. It displays the reward's image and message from the
 * intent and a 249dp banner from ad slot 11. When the intent allows, it also shows a countdown
 * button that ends as either a retry reward video or a lottery entry. onCreate reads the extras
 * and the configured countdown length, binds the views, starts the banner and countdown, and fills
 * the reward ad cache. The countdown subscription is kept in a field so that both its completion
 * and onDestroy can cancel it.
 */
package vchat.common.ad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import vchat.common.R;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.analytics.Analytics;
import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.entity.GotRewardBean;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.widget.AdGetFreeView;
import vchat.common.widget.CommonToast;

public class AdGuideActivity extends BaseFullTranslucentActivity<AdPresenter> implements AdContract.View {

    FrameLayout bannerContainer;
    FaceImageView diamondImage;
    AppCompatTextView diamondHint;
    AppCompatImageView closeButton;
    AdGetFreeView getFreeView;
    Subscriber countdownSubscriber;
    /**
     * From extra ad_video_from, 0 if absent. It is passed on when the retry video is shown and
     * when its reward is claimed.
     */
    int videoFrom;
    GotRewardBean rewardBean;
    /**
     * From extra ad_isshow_btn, default true. A false value hides the countdown and retry area.
     */
    boolean showButton = false;
    Button countdownButton;
    /**
     * Static, so every instance shares it; each onCreate overwrites it from config before the
     * countdown reads it.
     */
    private static int countdownSeconds;
    /**
     * From extra left_ad_times, default 0. When the countdown ends, 0 or less gives the lottery
     * button and anything above 0 gives the retry button.
     */
    int leftAdTimes = 0;

    /**
     * Both config paths require slot 11 to be enabled, which stays false until the ad list is
     * fetched. The new path passes the id; the old path passes the looked-up Ads entry.
     */
    private void preloadAd() {

        if (ConfigManager.getInstance().getConfigInfo().commonConfig.ad_banner_newconfig_enable) {
            LogUtil.i("dev_addialog", "banner走的新配置");
            //走新链
            if (AdManager.getInstance().isAdEnabled(11)) {
                presenter.prepareAdById(11);
            }

        } else {
            LogUtil.i("dev_addialog", "banner走的老配置");
            //走老链
            if (AdManager.getInstance().isAdEnabled(11)) {
                presenter.prepareAd(AdManager.getInstance().getAd(11));
            }
        }
    }

    /**
     * With showButton false, both views become INVISIBLE and keep their space, so only the banner
     * and the close button stay usable.
     */
    private void updateCountdownState() {
        if (showButton) {
            startCountdown();
        } else {
            //不显示，只显示广告
            countdownButton.setVisibility(View.INVISIBLE);
            getFreeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the full count at once, then updates the text on each tick with the remaining value t.
     * For example, a config of 5 first fills the placeholder with 5. The free-video view stays
     * GONE until the countdown completes.
     */
    private void startCountdown() {
        countdownButton.setVisibility(View.VISIBLE);
        String second = String.format(getString(R.string.placeholder_second), countdownSeconds);
        countdownButton.setText(second);
        getFreeView.setVisibility(View.GONE);
        countdownSubscriber = RxTools.countDown(countdownSeconds, new RxTools.IRxCountDown() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick(int t) {
                String second = String.format(getString(R.string.placeholder_second), t);
                countdownButton.setText(second);
            }

            @Override
            public void onComplete() {
                // Unsubscribed here as well as in onDestroy, so the countdown is released as soon
                // as it completes.
                if (countdownSubscriber != null) {
                    countdownSubscriber.unsubscribe();
                }
                if (leftAdTimes <= 0) {
                    showLuckDrawButton();
                } else {
                    showAgainButton();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    //重新获取按钮
    private void showAgainButton() {
        // Swaps the countdown for a retry reward-video button with the video icon shown.
        countdownButton.setVisibility(View.GONE);
        getFreeView.setVisibility(View.VISIBLE);
        getFreeView.setTitleSize(16);
        getFreeView.setTitle(getString(R.string.again));
        getFreeView.setVideoIconVisible(true);
        getFreeView.setLeftCount(0);
        getFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("204");
                // Unlike the dialog's free-video button, this goes through HellowAdManager with
                // videoFrom. A true result closes the screen at once; otherwise the callbacks
                // manage loading, and onLoaded plays the ready ad and closes.
                boolean showResult = HellowAdManager.getInstance().showRewardAd(AdGuideActivity.this, videoFrom, new RewardAdManager.IRewardAd() {
                    @Override
                    public void onRewardResult(boolean reward, String orderId, int eventType) {
                        if (reward) {
                            // Only a granted reward is claimed, tagged with videoFrom and the
                            // order id.
                            RewardAdHandle.getInstance().requestReward(AdGuideActivity.this, videoFrom, orderId);
                        }
                    }

                    @Override
                    public void onDisplayed(int type) {
                        if (!isFinishing()) {
                            getFreeView.stopLoading();
                        }
                        // Display and failure show the same toast.
                        CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming));
                    }

                    @Override
                    public void onLoaded(int type) {
                        if (!isFinishing()) {
                            getFreeView.stopLoading();
                            RewardAdManager.getInstance().playReadyAd(AdGuideActivity.this, 10);
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(int type) {
                        if (!isFinishing()) {
                            getFreeView.stopLoading();
                        }
                        CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming));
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
    }

    //拉霸按钮
    private void showLuckDrawButton() {
        // The end state when no ad views are left: a lottery entry without the video icon. Its
        // click tracks event 205, opens the lottery with source 101 and closes.
        countdownButton.setVisibility(View.GONE);
        getFreeView.setVisibility(View.VISIBLE);
        getFreeView.setBg(R.drawable.shape_bg_22cornor_getfree);
        getFreeView.setTitle(getString(R.string.play_luckdraw));
        getFreeView.setLeftCount(0);
        getFreeView.setVideoIconVisible(false);
        getFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("205");
                LocalH5Provider.getInstance().openLottery(AdGuideActivity.this, "", "101");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adguide);
        // Extras are read before view setup because updateCountdownState and the click handlers
        // depend on them.
        videoFrom = getIntent().getIntExtra("ad_video_from", 0);
        rewardBean = (GotRewardBean) getIntent().getParcelableExtra("got_reward");
        showButton = getIntent().getBooleanExtra("ad_isshow_btn", true);
        leftAdTimes = getIntent().getIntExtra("left_ad_times", 0);
        // Must be set before updateCountdownState, which starts the countdown from it.
        countdownSeconds = ConfigManager.getInstance().getConfigInfo().commonConfig.rewardAdCountDown;
        bannerContainer = (FrameLayout) findViewById(R.id.bannerad_constainer);
        diamondImage = (FaceImageView) findViewById(R.id.diamond);
        diamondHint = (AppCompatTextView) findViewById(R.id.get_diamnod_hint);
        AppCompatImageView bg = (AppCompatImageView) findViewById(R.id.bg);
        closeButton = (AppCompatImageView) findViewById(R.id.iv_close);
        getFreeView = (AdGetFreeView) findViewById(R.id.getfree_view);
        countdownButton = (Button) findViewById(R.id.countdown_btn);
        // Without a reward bean, the image and hint keep their layout defaults.
        if (rewardBean != null) {
            diamondImage.loadImage(rewardBean.getShow_url());
            diamondHint.setText(rewardBean.getShow_message());
        }
        preloadAd();
        updateCountdownState();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RewardAdManager.getInstance().fillAds(AdGuideActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running when the screen closes early, so no later tick or
        // completion touches destroyed views.
        if (countdownSubscriber != null) {
            countdownSubscriber.unsubscribe();
        }
    }

    @Nullable
    @Override
    protected AdPresenter createPresenter() {
        return new AdPresenter();
    }

    @Override
    public void showAdLayout(@NotNull AdLayout adLayout, @NotNull Ads ads) {
        // Full width and 249dp tall with 10dp rounded corners, added to the banner container; each
        // call adds one more view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 249));
        adLayout.setLayoutParams(layoutParams);
        adLayout.setRadius(DensityUtil.dpToPx(this, 10));
        bannerContainer.addView(adLayout);
    }

    @Override
    public void onAdItem(@NotNull Ads ads, @NotNull AdItem localItem) {

    }
}
