/*
 * Shows the reward-ad step screen and tries to play the next ad from a tap on the action button.
 * The Intent extras set the title and the progress bar. showRewardAd asks HellowAdManager to show
 * an ad and closes this screen right away when that call returns true. Otherwise the listener
 * decides what happens: a loaded ad is played through RewardAdManager and the screen closes, a
 * failure shows a toast, and a granted reward is sent on to RewardAdHandle.
 */
package vchat.common.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kevin.core.app.KlCore;

import vchat.common.R;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.widget.CommonToast;

/**
 * Shows how many of the day's free reward ads were watched ("reward_step_current" of
 * "reward_step_total") and offers the next one, played in slot "ad_position".
 */
public class RewardStepActivity extends BaseFullTranslucentActivity {
    /**
     * Ad slot read from the Intent, 1 when the extra is absent. Every ad call and the reward
     * request use this value, not the pos passed to the callbacks.
     */
    int adPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_step);
        int current = getIntent().getIntExtra("reward_step_current", 0);
        int total = getIntent().getIntExtra("reward_step_total", 0);
        adPosition = getIntent().getIntExtra("ad_position", 1);
        // The next ad is the one after those already watched: 2 of 5 watched shows 3/5.
        TextView title = (TextView) findViewById(R.id.step_title);
        // Math.min holds the shown step at total once every ad is watched, so 5 of 5 shows 5/5,
        // not 6/5. With both extras missing, the title reads 0/0.
        title.setText(getString(R.string.reward_step_title, Math.min(current + 1, total), total));
        ProgressBar progress = (ProgressBar) findViewById(R.id.step_progress);
        progress.setMax(total);
        progress.setProgress(current);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.step_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardAd();
            }
        });
    }

    private void showRewardAd() {
        // A true result means the ad is already showing and the screen finishes below. On false,
        // the listener callbacks decide what follows.
        boolean showed = HellowAdManager.getInstance().showRewardAd(this, adPosition, new RewardAdManager.IRewardAd() {
            @Override
            public void onLoaded(int pos) {
                // The screen may already be closing, either from the close button or because
                // showRewardAd returned true. In that case the ad is not played a second time.
                if (!isFinishing()) {
                    RewardAdManager.getInstance().playReadyAd(RewardStepActivity.this, adPosition);
                    finish();
                }
            }

            @Override
            public void onReady(int pos) {
            }

            @Override
            public void onFailed(int pos) {
                // The text comes from the application context, which stays usable after this
                // screen has finished.
                CommonToast.show(KlCore.getContext().getString(R.string.video_flied));
            }

            @Override
            public void onDisplayed(int pos) {
            }

            @Override
            public void onRewardResult(boolean reward, String orderId, int pos) {
                // Only a granted reward reaches the server, with the order id the ad reported. A
                // false result does nothing.
                if (reward) {
                    RewardAdHandle.getInstance().requestReward(RewardStepActivity.this, adPosition, orderId);
                }
            }
        });
        if (showed) {
            finish();
        }
    }
}
