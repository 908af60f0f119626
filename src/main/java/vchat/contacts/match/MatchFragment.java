/*
 * Shows a pager of recommended users built from a MatchData batch, with a countdown item and
 * sometimes a lure card added. It routes each page action to the presenter or to call and payment
 * dialogs. The layout is inflated asynchronously, and only then does initViews set up the pager,
 * adapter, page callbacks and EventBus registration and ask for data. Presenter callbacks rebuild
 * or update the adapter list. The selected index is kept in MatchManager through setFreeChance,
 * and later position checks compare against it.
 */
package vchat.contacts.match;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SPUtils;
import com.brinotia.deercommon.ui.EmptyView;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.call.CallPresenter;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.entity.LureInfo;
import vchat.common.entity.MatchCountDown;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.MatchData;
import vchat.common.event.FreeChanceFinishEvent;
import vchat.common.event.RecommendEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.TabChildFragment;
import vchat.common.util.SVGALoader;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ErrorView;
import vchat.common.widget.FaceToast;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.common.widget.dialog.VideoCallingDialog;
import vchat.contacts.R;
import vchat.contacts.match.contract.MatchContract;

/**
 * Serves as the presenter's view and as the adapter's listener for page actions; the view fields
 * assigned in initViews stay null until the asynchronous inflation completes.
 */
public class MatchFragment extends TabChildFragment<MatchContract.Presenter> implements MatchContract.View, MatchAdapter.IMatchUser {

    ViewPager2    viewPager;
    MatchAdapter  adapter;
    MatchLastView lastView;

    /**
     * Last batch delivered by the presenter; its free chance count decides whether swiping is
     * enabled and whether an invite takes the free path or a paid call.
     */
    MatchData matchData;

    ErrorView            errorView;
    EmptyView            emptyView;
    VideoCallingDialog   callingDialog;
    LinearLayout         chargeLayout;
    AppCompatTextView    remainingDiamond;
    SVGAImageView        newbieGuide;

    /**
     * Cleared when a drag starts and again at idle, and set when the pager enters settling, so at
     * idle it is true only if the scroll that just ended passed through settling; it gates the
     * last-item handling.
     */
    boolean userDragging = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; it only schedules
     * fetchProductRunnable, and removeDelayedPlay cancels through it.
     */
    Handler handler = new Handler();

    /**
     * Posted with a random delay by onUserMore; when it fires it asks the presenter to start a
     * match, unless removeDelayedPlay dropped it because the user left the page.
     */
    Runnable fetchProductRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.info("dev_match", "去取productinfo");
            presenter.startMatch();
        }
    };

    /**
     * Empties the adapter's list in place without notifying; each caller follows with
     * notifyDataSetChanged or setData.
     */
    private void clearData() {
        if (adapter != null && adapter.getData() != null) {
            adapter.getData().clear();
        }
    }

    /**
     * True when the pager sits on the final entry, which after a batch is built is the countdown
     * item unless the lure card was appended after it.
     */
    private boolean isOnLastItem() {
        return (adapter != null && (adapter.getData() != null) && adapter.getData().size() > 0) && (viewPager.getCurrentItem() == adapter.getData().size() - 1);
    }

    /**
     * Reads the entry at the pager's current index, so it relies on that index being inside the
     * list.
     */
    private boolean isCurrentLureInfo() {
        return (adapter != null && (adapter.getData() != null) && adapter.getData().size() > 0)
                && viewPager != null && (adapter.getData().get(viewPager.getCurrentItem()) instanceof LureInfo);
    }

    /**
     * Posts to a later pass of the main loop so the rebind happens after the scroll callback
     * returns, marking the current index selected before all pages rebind.
     */
    private void refreshCurrentPage() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateCurrentPosition();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Cancels any scheduled product fetch and pauses the video at the current index; the pause is
     * skipped until the pager and adapter exist.
     */
    private void cancelPendingPlay() {
        removeDelayedPlay();
        if (viewPager != null && adapter != null) {
            MatchManager.getInstance().pauseCurrentVideo(viewPager.getCurrentItem());
        }
    }

    // 重新请求数据
    private void reloadData() {
        // The cached batch is cleared before fetching so the new response does not meet the old
        // one; the false flag matches the startup request, while the retry buttons pass true.
        LogUtil.debug("dev_match", "时间到了，重新取数据");
        MatchManager.getInstance().resumeVideos();
        MatchManager.getInstance().clearMatchData();
        presenter.fetchMatchData(false);
    }

    private void removeDelayedPlay() {
        if (handler != null && fetchProductRunnable != null) {
            handler.removeCallbacks(fetchProductRunnable);
        }
    }

    /**
     * Keeps the adapter's selected position in step with the pager so a rebind knows which page is
     * active.
     */
    private void updateCurrentPosition() {
        if (viewPager != null && adapter != null) {
            adapter.setSelectedPosition(viewPager.getCurrentItem());
        }
    }

    /**
     * The flag lives in a preferences file named by the user id, so each account sees the guide at
     * most once on this device; it is written even when already set, and tapping the animation
     * hides it.
     */
    private void showRecommendGuide() {
        long userId = UserManager.getInstance().getUserInfo().userId;
        boolean recommendGuideShowed = SPUtils.getInstance(String.valueOf(userId)).getBoolean("recommend_guide_showed");
        if (!recommendGuideShowed) {
            LogUtil.info("dev_matchsvga", "开始播放");
            newbieGuide.setVisibility(View.VISIBLE);
            SVGALoader.loadAnimation(newbieGuide, "recommend_tab.svga");
            newbieGuide.setOnClickListener(view -> newbieGuide.setVisibility(View.GONE));
        }
        SPUtils.getInstance(String.valueOf(userId)).put("recommend_guide_showed", true);
    }

    @Override
    public void showLoading() {
        // Empties the pager and shows the empty view with a styled hint and a retry button that
        // fetches with the true flag.
        clearData();
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        TextView hintText = emptyView.getHintText();
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.loading_failed));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        hintText.setTextColor(0xFF999999);
        TextView hintButton = emptyView.getHintButton();
        hintButton.setTextColor(0xFF999999);
        hintButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        hintButton.setBackgroundResource(R.drawable.match_empty_view_btn_bg);
        // The cast expects the hint button to sit in a LinearLayout; the 44 dp top margin is
        // converted to pixels for the current density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hintButton.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dpToPx(getContext(), 44.0F);
        hintButton.setLayoutParams(layoutParams);
        emptyView.setHintButton(getString(R.string.click_retry), view -> presenter.fetchMatchData(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void freechanceFinish(FreeChanceFinishEvent finishEvent) {
        LogUtil.info("dev_freechance", "用过一次");
        if (matchData != null) {
            // Decrements the stored free chance count and clamps at zero: 1 becomes 0, and 0 stays
            // 0 rather than -1. The pages rebind to show the new count, and MatchManager saves it.
            int freeChanceShow = matchData.getFreeChanceShow() - 1;
            if (freeChanceShow < 0) {
                freeChanceShow = 0;
            }
            LogUtil.info("dev_freechance", "剩余：" + freeChanceShow);
            matchData.setFreeChanceShow(freeChanceShow);
            adapter.notifyDataSetChanged();
            MatchManager.getInstance().saveFreeChanceShow(freeChanceShow);
        }
    }

    @Override
    public void showNoMoreUsers() {
        // Swaps the pager for the error view; its button refetches with the true flag, like the
        // empty view's retry.
        clearData();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.fetchMatchData(true);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is set up first because the inflation callback reaches it through
        // initViews. The black FrameLayout is returned as the fragment's view at once, and the
        // inflated layout is added to it later on the main thread.
        initPresenter();
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(inflater.getContext());
        asyncLayoutInflater.inflate(R.layout.fragment_match, root, (view, resid, parent) -> {
            // A view destroyed before the layout is ready gets no views and no registration.
            if (getView() != root) return;
            root.addView(view);
            initViews(view);
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews runs once the layout is inflated
    }

    @Override
    public void onDestroyView() {
        // Stops the last view and lure view, releases the calling dialog's handler and the shared
        // videos, cancels the pending fetch and ends the EventBus subscription; the null checks
        // cover a view destroyed before inflation finished.
        super.onDestroyView();
        LogUtil.info("dev_match", "onDestroyView");
        if (lastView != null) {
            lastView.onLeave();
        }
        if (adapter != null && adapter.lureView != null) {
            adapter.lureView.clearVideos();
        }
        if (callingDialog != null) {
            callingDialog.releaseHandler();
        }
        removeDelayedPlay();
        MatchManager.getInstance().releaseVideos();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MatchManager.getInstance().setMatchPaused(false);
        // Cancels the delayed fetch and pauses the current page's video, then stops any match the
        // presenter has running.
        cancelPendingPlay();

        presenter.stopMatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        MatchManager.getInstance().setMatchPaused(true);
        // The check matters because onResume can run before inflation has supplied the pager and
        // adapter; once they exist the selected page is rebound.
        if (adapter != null && viewPager != null) {
            updateCurrentPosition();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appended after the users, so the countdown becomes the last page unless the lure card is
     * placed after it.
     */
    public void addCountDownItem(List list) {
        list.add(new MatchCountDown());
    }

    @Override
    public boolean isSwipeEnabled() {
        // Swiping is allowed only while the current batch has at least one free chance left, and
        // never before a batch arrives.
        return (matchData != null && matchData.getFreeChanceShow() > 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipChange(VipChangeEvent vipChangeEvent) {
        // A VIP change reloads the match users, but only once the adapter exists.
        if (adapter != null) {
            presenter.loadMatchUsers();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_match;
    }

    @Override
    protected void registerPresenters() {
        // CallPresenter is registered next to the main presenter so
        // getPresenter(CallPresenter.class) can serve the paid and free call paths.
        addPresenter(new CallPresenter());
        super.registerPresenters();
    }

    /**
     * Builds the full-size page handed to the adapter; its callback reloads the batch only when
     * the pager is on the last index, otherwise it just logs.
     */
    private MatchLastView createLastView(View rootView) {
        lastView = new MatchLastView(rootView.getContext(), null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lastView.setLayoutParams(lp);
        lastView.setCallBack(() -> {
            if ((adapter != null && (adapter.getData() != null) && viewPager.getCurrentItem() == adapter.getData().size() - 1)) {
                // 重新加载数据
                reloadData();
            } else {
                LogUtil.debug("dev_match", "暂时不刷新");
            }
        });
        return lastView;
    }

    // 上一条数据，用户并没有点，直接划走了，标记ignore
    private void markPreviousIgnored(int pos) {
        if (null != adapter) {

            int curPos = MatchManager.getInstance().getFreeChance();

            // adapter中有数据，并且不是最后一条数据(最后一条为重新匹配条目)，pos不等于前一个，则前一条数据为忽略状态
            if ((adapter.getData() != null && adapter.getData().size() > 0)
                    && curPos != adapter.getData().size() - 1 && pos != curPos) {

                // Guards the lookup, since the stored index can point past a list rebuilt to a
                // smaller size.
                if (curPos < adapter.getData().size()) {
                    Object userBase = adapter.getData().get(curPos);
                    if (null != userBase && userBase instanceof RecommendUser) {
                        RecommendUser user = (RecommendUser) userBase;
                        if (user.isVideoPlayed() && !user.isTagIgnore() && user.getTag() != null) {
                            LogUtil.info("dev_match", "ignore pos:" + pos);
                            presenter.onUserClick(user);
                            user.setTagIgnore(true);
                        }
                    }
                }
            }
        }
    }

    private void trackUserShown(int pos) {
        if (null != adapter && (null != adapter.getData() && adapter.getData().size() > 0)) {
            // Casts the entry straight to RecommendUser, so only positions holding users may be
            // passed; onPageSelected calls it after its instanceof check.
            RecommendUser userBase = (RecommendUser) adapter.getData().get(pos);
            if (null != userBase) {
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", String.valueOf(userBase.getUserId()));
                Analytics.getInstance().trackShowEvent("207", map);
            }
        }
    }

    @Override
    protected MatchPresenter createPresenter() {
        return new MatchPresenter();
    }

    private void showRechargeDialog(ProductInfo productInfo) {

        // Recording that the free chance dialog was shown lets showVipInfo close the calling
        // dialog once the user becomes VIP; the pay dialog is hosted by the child fragment manager
        // and its callback does nothing.
        MatchManager.getInstance().setFreeChanceShown(true);

        RoomPayListDialog roomPayListDialog = new RoomPayListDialog(productInfo, "28", productInfo.getDisplay_country_price());
        roomPayListDialog.setCallBack(() -> {

        });
        roomPayListDialog.show(getChildFragmentManager());
    }

    @Override
    protected void initViews(View rootView) {
        // Runs from the inflation callback with the inflated layout, so each lookup searches that
        // tree.
        viewPager = (ViewPager2) rootView.findViewById(R.id.match_viewpager);
        errorView = (ErrorView) rootView.findViewById(R.id.neterror_view);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        chargeLayout = (LinearLayout) rootView.findViewById(R.id.charge_layout);
        remainingDiamond = (AppCompatTextView) rootView.findViewById(R.id.remaining_diamond);
        newbieGuide = rootView.findViewById(R.id.newbie_guide);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the charge layout to the top right below the status bar: with a 24 px status bar at
        // 2x density the top margin is 28 + 24 = 52 px and the right margin 32 px.
        layoutParams.topMargin = DensityUtil.dpToPx(KlCore.getContext(), 14.0F) + StatusBarUtil.getStatusBarHeight(KlCore.getContext());
        layoutParams.rightMargin = DensityUtil.dpToPx(KlCore.getContext(), 16.0F);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chargeLayout.setLayoutParams(layoutParams);
        chargeLayout.setOnClickListener(view -> LocalH5Provider.getInstance().openRecharge(MatchFragment.this.getContext(), "", "?from=38"));

        lastView = createLastView(rootView);
        // The adapter gets the last view at construction and this fragment as the listener for
        // invite, skip, more, accept and reject.
        adapter = new MatchAdapter(lastView);
        adapter.setUserListener(this);
        viewPager.setAdapter(adapter);

        // Keeps one page on each side attached, so neighbouring pages bind before they are shown.
        viewPager.setOffscreenPageLimit(1);
        presenter.loadMatchData();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Scroll states follow ViewPager2: 1 dragging, 2 settling, 0 idle; all are ignored
                // while the list is empty.
                if (null != adapter.getData() && adapter.getData().size() > 0) {
                    LogUtil.info("dev_match", "onPageScrollStateChanged state:" + state);
                    if (state == 1) {
                        // A drag start marks the match page as moving, drops the delayed fetch,
                        // pauses the current video and clears the drag flag.
                        MatchManager.getInstance().setOnMatchPage(true);

                        cancelPendingPlay();

                        userDragging = false;
                    } else if (state == 0) {
                        MatchManager.getInstance().setOnMatchPage(false);
                        if (isOnLastItem()) {
                            if (userDragging) {
                                // 这里是最后一条
                                if (matchData != null) {
                                    long start = matchData.getCurTime();
                                    long end = matchData.getNextTime();
                                    // A batch whose next time is not later than its current time
                                    // is refetched: cur 1000 and next 1000 give 0 and reload,
                                    // while next 1500 gives 500 and keeps it. The cache and rebind
                                    // are posted either way.
                                    long times = end - start;
                                    if (times <= 0) {
                                        reloadData();
                                    }
                                }
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MatchManager.getInstance().cacheMatchData(matchData);
                                        updateCurrentPosition();
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // On any other entry the page is rebound: a lure card always, a normal
                            // entry only while the fragment is resumed.
                            if (isCurrentLureInfo()) {
                                refreshCurrentPage();
                            } else {
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                    LogUtil.info("dev_match", "恢复第" + viewPager.getCurrentItem() + "条");
                                    refreshCurrentPage();
                                }
                            }
                        }
                        userDragging = false;
                    } else if (state == 2) {
                        userDragging = true;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

                super.onPageSelected(position);
                if (null != adapter.getData() && adapter.getData().size() > 0) {

                    presenter.refreshMatch();

                    LogUtil.info("dev_match", "onPageSelected pos:" + position);

                    // The previous entry must be checked before setFreeChance stores the new
                    // index, because markPreviousIgnored reads the old one.
                    removeDelayedPlay();

                    // 给上一条打上ignore
                    markPreviousIgnored(position);

                    MatchManager.getInstance().setFreeChance(position);

                    Object entity = adapter.getData().get(position);

                    // 普通用户，显示charge layout
                    if (entity instanceof RecommendUser) {
                        // The charge layout shows only over user pages; countdown and lure pages
                        // hide it and log their own show events.
                        chargeLayout.setVisibility(View.VISIBLE);
                        // 上送用户展示
                        trackUserShown(position);
                    } else if (entity instanceof MatchCountDown) {
                        // 封时间隔离符
                        chargeLayout.setVisibility(View.GONE);

                        // A list holding only the countdown item logs no show event.
                        if (adapter.getData().size() > 1) {
                            Analytics.getInstance().trackShowEventSimple("210");
                        }
                    } else if (entity instanceof LureInfo) {
                        // 引流卡
                        chargeLayout.setVisibility(View.GONE);

                        Analytics.getInstance().trackShowEventSimple("213");
                    }
                }
            }
        });

        // The batch is asked for once here: a second request still running when clearMatchData
        // (reloadData) ran would store the old batch again.
        presenter.fetchMatchData(false);

        // 监听vip
        EventBus.getDefault().register(this);
        presenter.loadMatchUsers();

        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showRecommendGuide();
            }
        });
    }

    @Override
    public void onUserInvite(RecommendUser userBase, int pos) {

        // With free chances left the presenter handles the selection; otherwise CallPresenter
        // starts a paid call.
        if (matchData != null && matchData.getFreeChanceShow() > 0) {
            presenter.onUserSelected(userBase);
        } else {
            ((CallPresenter) getPresenter(CallPresenter.class)).startPaidVideoCall(userBase, "1");
        }
    }

    @Override
    public void onUserSkip(RecommendUser friend, int pos) {
        LogUtil.info("dev_match", "onVideoPlayed pos:" + pos);
        // Hides the charge layout; the position is only logged.
        chargeLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMatchResult(MatchData matchData) {
        // Stores the batch and hides both placeholders even when it has no users, in which case
        // the pager keeps its previous entries.
        this.matchData = matchData;
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (matchData != null && matchData.getUsers() != null) {

            clearData();

            lastView.setData(matchData);

            if (null != adapter && null != adapter.lureView) {
                adapter.lureView.onHide();
            }

            List list = new ArrayList<>(matchData.getUsers());

            addCountDownItem(list);

            if (matchData.hasCoverUser() && presenter.getLureInfo() != null) {
                // The lure card goes at index coverUserPosition - 1, or is appended when that
                // index is past the end: three users plus the countdown give size 4, so position 2
                // inserts at index 1, while position 6 gives 5 > 4 and appends.
                if (matchData.getCoverUserPosition() - 1 > list.size()) {
                    list.add(presenter.getLureInfo());
                } else {
                    list.add(matchData.getCoverUserPosition() - 1, presenter.getLureInfo());
                }
            }

            adapter.setData(list);
            // A new result starts at the first page and resets the stored index to 0, then
            // announces the user count through EventBus.
            MatchManager.getInstance().setFreeChance(0);
            viewPager.setCurrentItem(0);

            EventBus.getDefault().post(new RecommendEvent(String.valueOf(matchData.getUsers().size())));
        }
    }

    @Override
    public void onUserMore(RecommendUser userBase, int pos) {
        LogUtil.info("dev_match", "onVideoStartPlay pos:" + pos);
        // 去取productinfo
        if (pos == MatchManager.getInstance().getFreeChance() && presenter.checkUserAction(userBase, pos) && !presenter.isMatching()) {
            if (UserManager.getInstance().getUserInfo().sex == 1) {
                // nextInt(6) yields 0 to 5, so the delay is 5000 to 10000 ms in whole seconds.
                int delayTime = (new Random().nextInt(6) + 5) * 1000;
                LogUtil.info("dev_match", "延迟" + delayTime + "s");
                handler.postDelayed(fetchProductRunnable, delayTime);
            }
        }
    }

    @Override
    public void onUserAccept(RecommendUser userBase, int pos) {
        LogUtil.info("dev_match", "ignore pos:" + pos);
        chargeLayout.setVisibility(View.VISIBLE);
        // Flagging before reporting keeps markPreviousIgnored from reporting the same user again
        // on the next swipe.
        userBase.setTagIgnore(true);
        presenter.onUserClick(userBase);
    }

    @Override
    public void showFreeChance(UserBase userBase, FreeChanceResponse response) {
        // A null response starts no call.
        if (response != null) {
            ((CallPresenter) getPresenter(CallPresenter.class)).startVideoCall(userBase, response, "2");
        }
    }

    @Override
    public void showMatchSuccess(MatchData matchData) {

        // Builds the list as showMatchResult does, but jumps to the last entry and leaves the
        // stored index and RecommendEvent untouched.
        this.matchData = matchData;
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (matchData != null && matchData.getUsers() != null) {

            clearData();

            lastView.setData(matchData);

            List list = new ArrayList<>(matchData.getUsers());

            addCountDownItem(list);

            if (matchData.hasCoverUser() && presenter.getLureInfo() != null) {
                if (matchData.getCoverUserPosition() - 1 > list.size()) {
                    list.add(presenter.getLureInfo());
                } else {
                    list.add(matchData.getCoverUserPosition() - 1, presenter.getLureInfo());
                }
            }

            adapter.setData(list);
            viewPager.setCurrentItem(list.size() - 1);
        }
    }

    @Override
    public void showProduct(RecommendUser userBase, int pos, ProductInfo productInfo) {
        // Shown only for the page at the stored index and only when no calling dialog is open;
        // reject releases and dismisses it, while accept opens the recharge dialog.
        if (pos == MatchManager.getInstance().getFreeChance()) {
            LogUtil.info("dev_match", "弹窗");
            Analytics.getInstance().trackShowEventSimple("214");
            if (callingDialog != null && callingDialog.isShowing()) {
                return;
            }
            callingDialog = new VideoCallingDialog(getContext(), userBase, new VideoCallingDialog.Listener() {
                @Override
                public void onVideoClick() {
                    Analytics.getInstance().trackEvent("215");
                    showRechargeDialog(productInfo);
                }

                @Override
                public void onRejectClick() {
                    Analytics.getInstance().trackEvent("216");
                    CommonToast.show(getString(R.string.you_reject_call));

                    callingDialog.releaseHandler();
                    callingDialog.dismiss();
                }
            });
            callingDialog.show();
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        LogUtil.info("dev_match", "getvipinfo");
        // Any VIP info shows the diamond balance and passes the one-dollar diamond count to
        // MatchManager.setCurrentPos.
        if (vipInfo != null) {
            chargeLayout.setVisibility(View.VISIBLE);
            remainingDiamond.setText(vipInfo.getDiamond() + "");
            MatchManager.getInstance().setCurrentPos(vipInfo.getOneDollarDiamonds().intValue());
        }
        if (vipInfo != null && vipInfo.isVip() && adapter != null) {
            LogUtil.info("dev_match", "vipInfo isvip true");
            if (adapter.lureView != null) {
                adapter.lureView.setState(1);
            }
            // For a VIP who was shown the free chance dialog, the flag is cleared, the calling
            // dialog dismissed and dropped, and a wait message shown.
            if (MatchManager.getInstance().isFreeChanceShown()) {
                MatchManager.getInstance().setFreeChanceShown(false);

                if (callingDialog != null) {
                    callingDialog.dismiss();
                }
                callingDialog = null;

                ToastUtil.showToastMessage(getString(R.string.wait_longtime));
            }
        }
    }

    @Override
    public void onUserReject(RecommendUser userBase, int pos) {
        // The toast shows on every tap, but the analytics event and report go out once per user,
        // guarded by the liked flag.
        FaceToast.show(getActivity(), getString(R.string.like_sent), 2000L);

        if (!userBase.isLiked()) {
            HashMap map = new HashMap<>();
            map.put("uid", userBase.getUserId());
            Analytics.getInstance().trackEventWithParams("212", map);

            userBase.setLiked(true);
            presenter.reportUser(userBase);
        }
    }
}
