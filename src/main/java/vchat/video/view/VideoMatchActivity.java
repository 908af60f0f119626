/*
 * Drives random video matching through the presenter and shows its state through the View
 * callbacks. onCreate wires the buttons, registers with EventBus and VideoMatchManager, starts the
 * local preview and loads the records; onDestroy undoes both registrations. The start button opens
 * the filter dialog, whose choice reaches sendMatchRequest. onSuccess switches to the matching
 * views, and showMatchFailed, hideMatching and the manager's actions switch back through showIdle.
 * VIP state and match config arrive later from the presenter and stay null until then.
 */
package vchat.video.view;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import vchat.common.entity.UserListBean;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.event.VideoCallEndEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.video.VideoMatchActionEnum;
import vchat.common.video.VideoMatchManager;
import vchat.video.R;
import vchat.video.contract.VideoMatchContract;
import vchat.video.dialog.FilterVideoMatchdialog;
import vchat.video.dialog.VipGuideDialog;
import vchat.video.dialog.VipVideoMatchDialog;
import vchat.video.presenter.VideoMatchPresenter;

/**
 * Random video match: the local camera preview, the sex filter, matching and its cancel, and the
 * users met before. A match found comes by IM (VideoMatchMessageManager) and opens the video date;
 * "to_match" starts matching at once (matching again after a date).
 */
@Route(path = "/video/match/matching")
public class VideoMatchActivity extends ForegroundActivity<VideoMatchContract.Presenter>
        implements VideoMatchContract.View, VideoMatchManager.IMatchActionListener {

    /**
     * Null until showVipInfo runs; isVip counts null as not a VIP.
     */
    private VipManager.VipInfo vipInfo;
    private MatchConfig matchConfig;
    /**
     * Cleared after its one automatic request, so a later config update only refreshes the count.
     */
    private boolean toMatch;

    @Override
    protected VideoMatchContract.Presenter createPresenter() {
        return new VideoMatchPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_match_activity);
        toMatch = getIntent().getBooleanExtra("to_match", false);
        findViewById(R.id.close).setOnClickListener(v -> finish());
        findViewById(R.id.start_match).setOnClickListener(v -> showFilterDialog());
        findViewById(R.id.cancel_match).setOnClickListener(v -> presenter.cancelMatch());
        // Needed for onVideoCallEnd to receive events; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        VideoMatchManager.getInstance().addListener(this);
        presenter.toggleLocalPreview(true, true);
        presenter.loadMatchRecords();
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    private boolean isVip() {
        return vipInfo != null && vipInfo.isVip();
    }

    private void showFilterDialog() {
        // The price falls back to 0 while the config has not arrived.
        int price = matchConfig != null ? matchConfig.getPrice() : 0;
        // isVip() is read once here, so VIP state that arrives while the dialog is open does not
        // change it.
        new FilterVideoMatchdialog(isVip(), false, price, price, this::onMatchTypeSelected)
                .show(getSupportFragmentManager());
    }

    /**
     * Matching by sex is for VIPs: others are offered the VIP center instead, a VIP confirms it.
     */
    private void onMatchTypeSelected(int type) {
        // Type 0 is sent at once; any other type goes through the VIP check.
        if (type == 0) {
            presenter.sendMatchRequest(0);
        } else if (!isVip()) {
            // No callback, so this dialog sends no request.
            new VipVideoMatchDialog(false, null).show(getSupportFragmentManager());
        } else {
            new VipVideoMatchDialog(true, () -> presenter.sendMatchRequest(type))
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo info) {
        vipInfo = info;
    }

    @Override
    public void showMatchUsers(List<UserListBean.MatchUser> users) {
        // Cleared first, so a reload, such as the one after each call end, replaces the names
        // instead of adding to them; a null list leaves it empty.
        LinearLayout records = findViewById(R.id.match_records);
        records.removeAllViews();
        if (users != null) {
            for (UserListBean.MatchUser user : users) {
                TextView name = new TextView(this);
                name.setText(user.getNickname());
                records.addView(name);
            }
        }
    }

    @Override
    public void showMatchFailed() {
        showIdle();
    }

    @Override
    public void onSuccess() {
        // The inverse of showIdle: the start button hides and the tip and cancel button show.
        findViewById(R.id.start_match).setVisibility(View.GONE);
        findViewById(R.id.matching_tip).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_match).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindLocalView(View view) {
        FrameLayout preview = findViewById(R.id.preview);
        preview.removeAllViews();
        preview.addView(view);
    }

    @Override
    public void showIdle() {
        findViewById(R.id.start_match).setVisibility(View.VISIBLE);
        findViewById(R.id.matching_tip).setVisibility(View.GONE);
        findViewById(R.id.cancel_match).setVisibility(View.GONE);
    }

    @Override
    public void hideMatching() {
        showIdle();
    }

    @Override
    public void showMatchConfig(MatchConfig matchConfig) {
        this.matchConfig = matchConfig;
        TextView freeCount = findViewById(R.id.free_count);
        freeCount.setText(getString(R.string.video_match_free_count, matchConfig.getLeftMatchCounts()));
        // Example: opened with to_match true, the first config sends a type 0 request and clears
        // the flag; a second config only updates the count.
        if (toMatch) {
            toMatch = false;
            presenter.sendMatchRequest(0);
        }
    }

    @Override
    public void onAction(VideoMatchActionEnum action) {
        // Both entering the date and a cancel return to the idle views; other actions are ignored.
        if (action == VideoMatchActionEnum.ENTER_VIDEO_PAGE || action == VideoMatchActionEnum.CANCEL_MATCHINTG) {
            showIdle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCallEnd(VideoCallEndEvent event) {
        // The guide dialog appears only when the event has match info; the records reload either
        // way.
        if (event.getMatchInfo() != null) {
            new VipGuideDialog(event.getMatchInfo()).show(getSupportFragmentManager());
        }
        presenter.loadMatchRecords();
    }

    @Override
    protected void onDestroy() {
        // Both registrations are dropped before onAppBackground, and super.onDestroy runs last.
        VideoMatchManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        VideoMatchManager.getInstance().onAppBackground();
        super.onDestroy();
    }
}
