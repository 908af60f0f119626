/*
 * Shows the night-club waiting screen: an SVGA animation and a ranking number that a Handler
 * lowers at random 1-3 second intervals. The ranking's starting range and floor depend on the
 * queue position stored in NightClubManager. Back and the toolbar's left button both call
 * presenter.checkCanStart, whose showLoading callback either re-applies to join or finishes the
 * screen. A VIP user who has tapped speed-up is re-queued: showVipInfo marks the speed-up pending
 * and cancels the queue, showLoading applies again, and onJoinRoomApplied restarts the countdown
 * with the new position. EventBus events close the screen or reload VIP info.
 */
package vchat.contacts.match;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.brinotia.deercommon.ui.FaceToolbar;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.event.NightClubEvent;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.SVGALoader;
import vchat.common.util.StringUtil;
import vchat.common.widget.dialog.VipExclusiveDialog;
import vchat.contacts.R;
import vchat.contacts.match.contract.NighClubContract;

public class NightMatchingActivity extends ForegroundActivity<NightClubPresenter> implements NighClubContract.View {

    /**
     * This is a MyHandler that drives the countdown loop. onDestroy clears its messages and sets
     * it to null.
     */
    private Handler handler;
    private SVGAImageView svgaView;
    private FaceToolbar toolbar;
    private ConstraintLayout rootView;
    private AppCompatTextView speedUpView;
    private AppCompatTextView rankingsValueView;

    /**
     * Holds the ranking number currently shown in rankingsValueView.
     */
    private int countdown;
    /**
     * Holds the queue position captured at the last startCountdown. 0 selects the long range
     * (start 90-100, floor 50), and any other value selects start 5-10 with floor 1.
     */
    private int matchMode;

    /**
     * Set when the speed-up button is tapped. Nothing here resets it, so every later VIP result
     * with remaining days triggers a re-queue.
     */
    private boolean clickedSpeedUp;
    /**
     * Set by showVipInfo and consumed by showLoading, so a queue cancel that follows a speed-up
     * re-applies instead of closing the screen.
     */
    private boolean pendingSpeedUp;

    /**
     * Stays null until showProduct runs, and the dialog receives whatever value is here at tap
     * time.
     */
    private ProductInfo product;

    // Starting ranking shown: 90-100 when matchMode is 0, otherwise 5-10
    private int randomCountdownStart() {
        int result;
        if (matchMode == 0) {
            result = StringUtil.randomInRange(90, 100);
        } else {
            result = StringUtil.randomInRange(5, 10);
        }

        return result;
    }

    private void startCountdown() {
        // The position is re-read on every restart, so after applyJoinRoom stores a new level the
        // range switches.
        matchMode = NightClubManager.getInstance().getQueuePosition();
        countdown = randomCountdownStart();
        // Message 0 starts a loop in which each tick posts the next one. Any pending tick is
        // removed first so only one loop runs. The loop stops when onDestroy removes all messages
        // or the activity reference is cleared.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    private class MyHandler extends Handler {
        private WeakReference<AppCompatActivity> activityRef;

        public MyHandler(AppCompatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        // Lowers the shown ranking by a random step every 1-3 seconds, down to 1 (or 50 when matchMode is 0)
        @Override
        public void handleMessage(Message msg) {

            // The activity reference is only checked for being cleared, and a cleared reference
            // ends the loop.
            AppCompatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            int stride = StringUtil.randomInRange(1, 2);
            int delayed = StringUtil.randomInRange(1, 3);
            if (matchMode != 0 && countdown > 1) {
                countdown -= stride;
                if (countdown < 1) {
                    countdown = 1;
                }
            } else if (matchMode == 0 && countdown > 50) {
                countdown -= stride;
                if (countdown < 50) {
                    countdown = 50;
                }
            }
            // The text is written and the next tick scheduled even when the floor has been
            // reached, so the loop keeps running until the activity is destroyed.
            rankingsValueView.setText(String.valueOf(countdown));
            handler.sendEmptyMessageDelayed(0, delayed * 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(1);
        setContentView(R.layout.activity_night_matching);
        // The screen finishes before EventBus registration and view setup when a club session is
        // already running. This is why onDestroy checks for a null handler and for registration.
        if (NightClubManager.getInstance().isInClub()) {
            LogUtil.log("dev_nightclub", "已经在视频了，finish");
            finish();
            return;
        }

        EventBus.getDefault().register(this);

        toolbar = findViewById(vchat.contacts.R.id.toolbar);
        rootView = findViewById(vchat.contacts.R.id.root_view);
        speedUpView = findViewById(vchat.contacts.R.id.speed_up);
        rankingsValueView = findViewById(vchat.contacts.R.id.rankings_value);
        svgaView = findViewById(vchat.contacts.R.id.svga_view);
        handler = new MyHandler(this);

        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        toolbar.setLeftImage(vchat.contacts.R.mipmap.ic_back_white);
        toolbar.setRightText(getString(vchat.contacts.R.string.string_history));
        toolbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen does not close here. It closes only after the queue is cancelled and
                // showLoading runs.
                presenter.checkCanStart();
            }
        });

        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hosts see HostNightHistoryActivity and everyone else sees
                // NormalNightHistoryActivity.
                if(UserManager.getInstance().getUserInfo().isNightClubHost()) {
                    startActivity(new Intent(NightMatchingActivity.this, HostNightHistoryActivity.class));
                } else {
                    startActivity(new Intent(NightMatchingActivity.this, NormalNightHistoryActivity.class));
                }
            }
        });
        speedUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedSpeedUp = true;

                Analytics.getInstance().trackEvent("141");

                // If loadProduct has not returned yet, product is still null when the dialog is
                // built.
                new VipExclusiveDialog(product).show(getSupportFragmentManager());
            }
        });

        SVGALoader.loadAnimation(svgaView, "night_matching.svga");

        // The countdown starts from the stored queue position right away. The VIP lookup then
        // decides whether the button shows the VIP state or the product is loaded for the dialog.
        startCountdown();

        presenter.loadVipInfo();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing every pending message stops the countdown loop, so no tick touches the
            // views after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightClubEvent event) {
        // Only events with club type 6 close this screen, and all other types are ignored.
        if (event.getClubType() == 6) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent event) {
        // A VIP change after the speed-up tap goes through showVipInfo, which starts the re-queue.
        presenter.loadVipInfo();
    }

    private void showVipSpeedingUp() {
        speedUpView.setBackgroundResource(vchat.contacts.R.drawable.common_shape_bg_light_22);
        // Once VIP is active, the button is no longer clickable and only shows the VIP speeding-up
        // state.
        speedUpView.setClickable(false);
        speedUpView.setText(vchat.contacts.R.string.vip_speeding_up);
        Drawable vipDrawable = getResources().getDrawable(vchat.contacts.R.mipmap.ic_vip_logo_small);
        speedUpView.setCompoundDrawablesWithIntrinsicBounds(vipDrawable, null, null, null);
        speedUpView.setTextColor(ContextCompat.getColor(this, vchat.contacts.R.color.white));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                presenter.checkCanStart();
                // Back is not passed to super.onKeyDown. The queue is cancelled instead, and
                // showLoading decides whether the screen finishes.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showLoading() {
        // The pending flag is cleared after one re-apply, so the next queue cancel closes the
        // screen.
        if (pendingSpeedUp) {
            presenter.applyJoinRoom();
            pendingSpeedUp = false;
        } else {
            finish();
        }
    }

    @Override
    public void onJoinRoomApplied() {
        // The countdown restarts from a new random start, using the queue position that
        // applyJoinRoom just stored.
        startCountdown();
    }

    @Override
    protected @Nullable NightClubPresenter createPresenter() {
        return new NightClubPresenter();
    }

    @Override
    public void onRoomCreated() {

    }

    @Override
    public void showVipInfo(VipManager.VipInfo result) {
        // A user counts as VIP only with a non-null result and more than zero remaining days.
        if (result != null && result.getRemainingDays() > 0) {
            showVipSpeedingUp();

            // A re-queue starts only if the user has tapped speed-up. The queue is cancelled
            // first, and showLoading then applies again.
            if(clickedSpeedUp) {
                pendingSpeedUp = true;
                presenter.checkCanStart();
            }
        } else {
            // Non-VIP users get the speed-up product loaded so the dialog can offer it. The
            // config's id is cast to int for the request.
            presenter.loadProduct((int) NightClubManager.getInstance().getConfig().getSpeedupProductId());
        }
    }

    @Override
    public void showConfig(NightClubConfig config) {

    }

    @Override
    public void showProduct(ProductInfo product) {
        this.product = product;
    }
}
