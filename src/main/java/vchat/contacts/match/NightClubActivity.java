/*
 * Runs the night club screen: a ViewPager carousel of preview videos above one action button. The
 * button's label and action depend on whether the current user is a host and whether server time
 * falls inside the configured open window. The presenter loads a NightClubConfig; showConfig
 * replaces the video list, derives status 0 to 3 and calls updateButtons. onClick reads that
 * status to choose between applyJoinRoom and createRoom, and the presenter answers through
 * onJoinRoomApplied or onRoomCreated. Players live in videoViews keyed by page position, and page
 * changes, pause and resume all act on the one matching NightClubVideoView.currentVisiblePos.
 */
package vchat.contacts.match;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.kevin.core.http.net.ServerTimeManager;
import com.kevin.core.utils.DateUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.entity.NightClubConfig;
import vchat.common.entity.NightClubVideo;
import vchat.common.entity.ProductInfo;
import vchat.common.event.NightClubEvent;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.NightClubVideoView;
import vchat.common.widget.main.CardTransformer;
import vchat.common.widget.popupwindow.NightTipsPopupWindow;
import vchat.contacts.R;
import vchat.contacts.match.contract.NighClubContract;

public class NightClubActivity extends ForegroundActivity<NightClubPresenter> implements NighClubContract.View, View.OnClickListener {
    private ViewPagerCardAdapter cardAdapter;
    private ViewPager viewPager;
    private FaceToolbar toolbar;
    private ConstraintLayout rootView;
    private List<NightClubVideo> videos = new ArrayList<>();
    /**
     * Maps each page position to its player; the adapter adds and removes entries, while the page
     * listener, lifecycle methods and onDestroy walk it.
     */
    HashMap<Integer, NightClubVideoView> videoViews = new HashMap<>();
    private TextView rightText;
    private AppCompatTextView openTimeView;
    private AppCompatTextView freeTimesView;
    private AppCompatTextView tipsView;
    private AppCompatTextView startLiveView;
    /**
     * Refuses to start or join while a voice room is joined or a video match is searching or in a
     * call, showing a toast for the first conflict found. onClick checks it before every presenter
     * call.
     */
    private boolean canStartLive() {
        if (RoomManager.getInstance().isJoined()) {
            CommonToast.show(getString(R.string.please_close_room));
            return false;
        }
        if (VideoMatchManager.getInstance().isMatchingState() || VideoMatchManager.getInstance().isInCall()) {
            CommonToast.show(getString(R.string.please_close_quickdate));
            return false;
        }
        return true;
    }
    //0: audience, not open; 1: audience, in time; 2: host, not open; 3: host, in time
    private int status;
    private NightClubConfig config;
    /**
     * Shows one of two button sets: audiences (0, 1) get the open-time button with the free-chance
     * count and tips, and hosts (2, 3) get the start-live button. Closed states show the opening
     * time in white on a light background; open states use purple text on white. Start time is in
     * seconds and multiplied by 1000 for formatting, and with no config the closed-state label is
     * left unchanged.
     */
    private void updateButtons() {
        switch (status) {
            case 0: //audience, not open
                startLiveView.setVisibility(View.GONE);
                openTimeView.setVisibility(View.VISIBLE);
                freeTimesView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                openTimeView.setTextColor(ContextCompat.getColor(this, R.color.white));
                openTimeView.setBackgroundResource(R.drawable.common_shape_bg_light_22);
                if (config != null) {
                    openTimeView.setText(getString(R.string.will_open_at_time, DateUtil.formatTimestamp(config.getStartTime() * 1000L, DateUtil.timeFormat)));
                }
                break;
            case 1: //audience, in time
                startLiveView.setVisibility(View.GONE);
                openTimeView.setVisibility(View.VISIBLE);
                freeTimesView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                openTimeView.setTextColor(ContextCompat.getColor(this, R.color.common_color_6917ff));
                openTimeView.setBackgroundResource(R.drawable.common_shape_white_22);
                openTimeView.setText(getString(R.string.one_live_show));
                break;
            case 2: //host, not open
                startLiveView.setVisibility(View.VISIBLE);
                openTimeView.setVisibility(View.GONE);
                freeTimesView.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                startLiveView.setBackgroundResource(R.drawable.common_shape_bg_light_22);
                startLiveView.setTextColor(ContextCompat.getColor(this, R.color.white));
                if (config != null) {
                    startLiveView.setText(getString(R.string.will_open_at_time, DateUtil.formatTimestamp(config.getStartTime() * 1000L, DateUtil.timeFormat)));
                }
                break;
            case 3: //host, in time
                startLiveView.setVisibility(View.VISIBLE);
                openTimeView.setVisibility(View.GONE);
                freeTimesView.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                startLiveView.setBackgroundResource(R.drawable.common_shape_white_22);
                startLiveView.setText(getString(R.string.start_live));
                startLiveView.setTextColor(ContextCompat.getColor(this, R.color.common_color_6917ff));
                break;
        }
    }
    /**
     * On each page change, records the position both here and in the static
     * NightClubVideoView.currentVisiblePos. It then resumes the player whose stored position
     * matches and pauses every other player in videoViews.
     */
    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                NightClubVideoView.currentVisiblePos = position;
                for (int pos : videoViews.keySet()) {
                    NightClubVideoView view = videoViews.get(pos);
                    if (view != null) {
                        if (view.getPos() == position) {
                            view.resume();
                        }
                        else {
                            view.pause();
                        }
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Shows the history tip popup, sized to its content and anchored to the given view.
     */
    private void showHistoryTips(View anchor) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_night_history, null);
        NightTipsPopupWindow window = new NightTipsPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.show(anchor);
    }
    private int currentPosition;
    /**
     * Each button is checked against status, so a tap on the open-time label while closed (status
     * 0) does nothing. For start_live, canStartLive runs only when status is 3, so its toasts
     * never appear in other states.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_time && status == 1) { //audience, in time
            if (canStartLive()) {
                presenter.applyJoinRoom();
            }
        } else if (id == R.id.start_live && status == 3 && canStartLive()) { //host, in time
            presenter.createRoom();
        }
    }
    /**
     * The adapter is attached before loadNightClubConfig because showConfig notifies it and
     * selects a page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(1);
        setContentView(R.layout.activity_night_club);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        toolbar = (FaceToolbar) findViewById(R.id.toolbar);
        rootView = (ConstraintLayout) findViewById(R.id.root_view);
        openTimeView = (AppCompatTextView) findViewById(R.id.open_time);
        freeTimesView = (AppCompatTextView) findViewById(R.id.free_times);
        rightText = (TextView) findViewById(R.id.right_text);
        tipsView = (AppCompatTextView) findViewById(R.id.tips);
        startLiveView = (AppCompatTextView) findViewById(R.id.start_live);
        // Pads the root by the status bar height so content sits below the translucent bar set
        // above.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        EventBus.getDefault().register(this);
        toolbar.setLeftImage(R.mipmap.ic_back_white);
        toolbar.setRightText(getString(R.string.string_history));
        toolbar.setLeftClickListener(v -> finish());
        toolbar.setRightTextClickListener(v -> {
            // The history screen opened depends on whether the current user is a night club host.
            if (UserManager.getInstance().getUserInfo().isNightClubHost()) {
                startActivity(new Intent(NightClubActivity.this, HostNightHistoryActivity.class));
            } else {
                startActivity(new Intent(NightClubActivity.this, NormalNightHistoryActivity.class));
            }
        });
        openTimeView.setOnClickListener(this);
        startLiveView.setOnClickListener(this);
        cardAdapter = new ViewPagerCardAdapter(videos);
        viewPager.setAdapter(cardAdapter);
        // Keeps up to two pages alive on each side, so up to five players can exist at once; the
        // page listener resumes only the selected one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(20);
        viewPager.setClipChildren(false);
        // Reverse drawing order is on, so later pages draw beneath earlier ones while
        // CardTransformer positions them.
        viewPager.setPageTransformer(true, new CardTransformer(), View.LAYER_TYPE_NONE);
        presenter.loadNightClubConfig();
        setupPageListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Destroys every player still held when the screen goes away.
        for (int pos : videoViews.keySet()) {
            NightClubVideoView view = videoViews.get(pos);
            if (view != null) {
                view.destroy();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightClubEvent event) {
        // Type 7 reloads the config. For a non-host, the first such event also shows the history
        // tip once; the is_first_match preference defaults to true and is set to false before the
        // tip shows.
        if (event.getClubType() == 7) {
            presenter.loadNightClubConfig();
            if (!UserManager.getInstance().getUserInfo().isNightClubHost() && SPUtils.getInstance().getBoolean("is_first_match", true)) {
                SPUtils.getInstance().put("is_first_match", false);
                showHistoryTips(rightText);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only the visible player, found by matching currentVisiblePos; the others keep the
        // state the page listener gave them.
        for (int pos : videoViews.keySet()) {
            NightClubVideoView view = videoViews.get(pos);
            if (view != null && view.getPos() == NightClubVideoView.currentVisiblePos) {
                view.pause();
                break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only that same visible player when the screen returns.
        for (int pos : videoViews.keySet()) {
            NightClubVideoView view = videoViews.get(pos);
            if (view != null && view.getPos() == NightClubVideoView.currentVisiblePos) {
                view.resume();
                break;
            }
        }
    }
    @Override
    public void onRoomCreated() {
        // Presenter callback for createRoom: hands over to the live room.
        NightClubManager.getInstance().goToLiveRoom();
    }
    @Override
    public void onJoinRoomApplied() {
        // Presenter callback for applyJoinRoom: opens the matching screen.
        startActivity(new Intent(this, NightMatchingActivity.class));
    }
    @Nullable
    @Override
    protected NightClubPresenter createPresenter() {
        return new NightClubPresenter();
    }
    @Override
    public void showLoading() {
    }
    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
    }
    @Override
    public void showProduct(ProductInfo info) {
    }
    @Override
    public void showConfig(NightClubConfig config) {
        this.config = config;
        // Replaces: each config load, including reloads from onEvent, sets the pages to its videos.
        videos.clear();
        videos.addAll(config.getVideos());
        cardAdapter.notifyDataSetChanged();
        // Selects the second card; with a single video, ViewPager clamps this to index 0.
        viewPager.setCurrentItem(1);
        freeTimesView.setText(getString(R.string.today_free_chance, String.valueOf(config.getFreeBalance())));
        long time = ServerTimeManager.getInstance().getServerTime();
        // Config bounds are in seconds and compared in milliseconds, exclusive at both ends. With
        // start 1000 and end 2000, a server time of 1,500,000 ms is open, while exactly 1,000,000
        // ms counts as closed.
        if (time > config.getStartTime() * 1000L && time < config.getEndTime() * 1000L) { //inner time
            if (UserManager.getInstance().getUserInfo().isNightClubHost()) { //host
                status = 3;
            }
            else { //audience
                status = 1;
            }
        }
        else { //outer time
            if (UserManager.getInstance().getUserInfo().isNightClubHost()) { //host
                status = 2;
            }
            else { //audience
                status = 0;
            }
        }
        updateButtons();
    }
    /**
     * Builds one NightClubVideoView page per entry of the list it shares with the activity, so
     * showConfig's clear and addAll followed by notifyDataSetChanged is enough to refresh it.
     */
    private class ViewPagerCardAdapter extends PagerAdapter {
        private List<NightClubVideo> videos;
        public ViewPagerCardAdapter(List<NightClubVideo> playlist) {
            this.videos = playlist;
        }
        @Override
        public int getCount() {
            return videos.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.log("dev_ncvideo", "instantiateItem pos:" + position);
            View view = LayoutInflater.from(NightClubActivity.this).inflate(R.layout.item_card_layout, null);
            NightClubVideoView videoView = (NightClubVideoView) view.findViewById(R.id.video_view);
            if (videoViews.containsKey(position)) {
                NightClubVideoView old = videoViews.remove(position);
                old.destroy();
            }
            videoViews.put(position, videoView);
            NightClubVideo video = videos.get(position);
            videoView.setPos(position);
            videoView.setVideoUrl(video.getFileUrl());
            videoView.setCoverDrawable(R.mipmap.ic_night_video_bg);
            videoView.prepare(true);
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.log("dev_ncvideo", "destroyItem pos:" + position);
            if (videoViews.containsKey(position)) {
                NightClubVideoView old = videoViews.remove(position);
                old.destroy();
            }
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view as its key, so an identity check matches the
            // two.
            return view == o;
        }
    }
}
