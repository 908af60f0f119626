package vchat.common.ad;

import vchat.common.R;
import vchat.common.entity.GotRewardBean;
import vchat.common.reward.BaseRewardActivity;

/**
 * Shows the reward just got for watching an ad: the picture and message of the "got_reward" extra.
 * The action button closes it.
 */
public class GotRewardActivity extends BaseRewardActivity {

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected void onViewReady() {
        GotRewardBean rewardBean = getIntent().getParcelableExtra("got_reward");
        if (rewardBean != null) {
            diamondIcon.loadImage(rewardBean.getShow_url());
            firstTitle.setText(rewardBean.getShow_message());
        }
        actionText.setText(R.string.got_reward_ok);
    }

    @Override
    protected void onActionClick() {
        finish();
    }
}
