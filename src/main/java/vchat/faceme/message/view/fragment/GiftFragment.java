/*
 * Runs the gift panel: it loads the gift list through the presenter, splits it into pages of eight
 * in a ViewPager with dot indicators, shows the diamond balance, and sends the chosen gift for the
 * user passed in the arguments. initView starts the load with an auto refresh. showGiftList stores
 * the list and builds the pages, while showEmpty hides the bottom bar. The diamond field follows
 * charge info from the arguments or from UpdateChargeInfoEvent, and showVipInfo compares it with
 * the VIP diamond count. EventBus registration made in initView is undone in onDestroy.
 */
package vchat.faceme.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.kevin.core.utils.DensityUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.ad.RewardStepActivity;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.event.WebCloseEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.widget.FragmentPagerAdapterCompat;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.GiftFragmentContract;
import vchat.faceme.message.presenter.GiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;

public class GiftFragment extends ForegroundFragment<GiftFragmentContract.Presenter> implements GiftFragmentContract.View {

    ViewPager viewPager;
    FragmentPagerAdapterCompat pagerAdapter;
    SmartTabLayout tabLayout;
    SmartRefreshLayout refreshLayout;
    ArrayList<GiftBean> gifts;
    private SparseArray<View> tabViews;
    AppCompatTextView costValue;
    AppCompatTextView rechargeView;
    UserBase userBase;
    View line1;
    View line2;
    TextView emptyHint;
    RelativeLayout bottomLayout;
    /**
     * The last diamond balance seen; it stays 0 until charge info arrives.
     */
    long diamond = 0;

    @Override
    public void showVipInfo(VipManager.VipInfo obj) {
        long vipDiamond = obj.getDiamond();
        // Acts only when the VIP info reports the same diamond count as the one held here, and
        // only while free reward-ad runs remain.
        if (diamond == vipDiamond) {
            RewardAdHandle handle = RewardAdHandle.getInstance();
            int freeLeftCount = handle.getFreeLeftCount();
            int freeTotalCount = ConfigManager.getInstance().getConfigInfo().commonConfig.getFreeRewardAdTimes;
            if (freeLeftCount > 0) {
                Intent intent = new Intent(getActivity(), RewardStepActivity.class);
                // The current step is the number of free runs already used. With 5 in total and 2
                // left, it is 3.
                intent.putExtra("reward_step_current", freeTotalCount - freeLeftCount);
                intent.putExtra("reward_step_total", freeTotalCount);
                intent.putExtra("ad_position", 1);
                startActivity(intent);
            }
        }
    }

    private void reloadGifts() {
        // Shows the empty hint while reloading, asks the presenter again and starts the refresh
        // animation. It runs when the refresh layout is tapped.
        emptyHint.setVisibility(View.VISIBLE);
        presenter.loadGiftList();
        refreshLayout.autoRefresh();
    }

    private void setupTabs() {
        // The selection goes back to the first gift every time the pages are rebuilt.
        GiftManager.getInstance().setSelectedPosition(0);
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
        // Ceiling division by the page size of 8. For example, 17 gifts give 2 + 1 = 3 pages, 16
        // give exactly 2, and an empty list gives none.
        int gifPageSize = gifts.size() / 8 + (gifts.size() % 8 > 0 ? 1 : 0);
        for (int i = 0; i < gifPageSize; i++) {
            ArrayList<GiftBean> gs = new ArrayList<>();
            // The last page takes only the remainder; with 17 gifts, page 2 holds index 16 alone.
            // The copy is needed because putParcelableArrayList takes an ArrayList, and subList
            // does not return one.
            gs.addAll(gifts.subList(i * 8, i * 8 + 8 > gifts.size() ? gifts.size() : i * 8 + 8));
            Bundle args = new Bundle();
            args.putInt("gift_page", i);
            args.putParcelableArrayList("gifts", gs);
            creator.add("", GiftChildPageFragment.class, args);
        }
        // Filled by the custom tab factory below as each dot is created, and read by
        // updateTabIndicator.
        tabViews = new SparseArray<>(gifPageSize);
        pagerAdapter = new FragmentPagerAdapterCompat(
                getChildFragmentManager(), creator.create());
        // Each tab is a 6dp dot. Page 0 starts highlighted to match the pager's first page.
        tabLayout.setCustomTabView((viewGroup, position, adapter) -> {
            View view = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(getContext(), 6), DensityUtil.dpToPx(getContext(), 6));
            layoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 4.5f);
            layoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 4.5f);
            view.setLayoutParams(layoutParams);
            tabViews.put(position, view);
            if (position == 0) {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_blue_bg));
            } else {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_blue_light_bg));
            }
            return view;
        });
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Must come after setAdapter, because the tab layout builds its tabs from the pager's
        // adapter.
        tabLayout.setViewPager(viewPager);
    }

    private void updateTabIndicator(int newPosition) {
        // Walks keys 0 to size-1, which are the page positions stored by the tab factory. The null
        // check skips any dot that has not been created.
        int length = tabViews.size();
        for (int i = 0; i < length; i++) {
            View view = tabViews.get(i);
            if (view != null) {
                if (i == newPosition) {
                    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_blue_bg));
                } else {
                    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_blue_light_bg));
                }
            }
        }
    }

    @Override
    protected void initView(View view) {
        ChargeInfo info = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            userBase = arguments.getParcelable("user_base");
            info = arguments.getParcelable("charge_info");
        }
        viewPager = view.findViewById(R.id.viewpager);
        costValue = view.findViewById(R.id.cost_value);
        emptyHint = view.findViewById(R.id.empty_hint);
        rechargeView = view.findViewById(R.id.recharge);
        AppCompatTextView sendView = view.findViewById(R.id.send);
        tabLayout = view.findViewById(R.id.viewpagertab);
        refreshLayout = view.findViewById(R.id.refreshlayout);
        line1 = view.findViewById(R.id.line1);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        line2 = view.findViewById(R.id.line2);

        // Without charge info, the first divider is hidden and the balance keeps its initial text.
        if (info != null) {
            showChargeInfo(info);
        } else {
            line1.setVisibility(View.GONE);
        }
        // Refresh stays enabled only while loading; showGiftList turns it off once gifts arrive.
        refreshLayout.setEnableRefresh(true);
        presenter.loadGiftList();
        refreshLayout.autoRefresh();
        refreshLayout.setOnClickListener(v -> reloadGifts());

        rechargeView.setOnClickListener(view1 -> {
            // Marks that this fragment opened the recharge page, so webViewClose only reloads
            // after that tap.
            rechargeClicked = true;
            LocalH5Provider.getInstance().openRecharge(getActivity(), "", "?from=1");
        });

        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void onChargeInfo(ChargeInfo chargeInfo) {
        showChargeInfo(chargeInfo);
    }

    public void sendSelectedGift() {
        // Passes the whole list. The chosen index lives in GiftManager, where the child page sets
        // it just before calling this.
        presenter.sendGift(this, gifts, userBase);
    }

    @Override
    public void showEmpty() {
        emptyHint.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the bottom bar and the divider in the
        // layout.
        bottomLayout.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChargeInfoEvent(UpdateChargeInfoEvent event) {
        // Applies only when the event's charge order id equals getRyId of the user from the
        // arguments. With no user, the event is ignored.
        if (userBase != null && userBase.getRyId().equals(event.getChargeOrderId())) {
            diamond = event.getChargeInfo().getDiamond();
            showChargeInfo(event.getChargeInfo());
        }
    }

    boolean rechargeClicked = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webViewClose(WebCloseEvent event) {
        if (rechargeClicked) {
            // The reload after a recharge is skipped for user type 2. The flag is cleared on every
            // web-close event, so one recharge tap leads to at most one reload.
            if (UserManager.getInstance().getUserInfo().type != 2) {
                presenter.loadGifts();
            }
        }
        rechargeClicked = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift;
    }

    @Override
    protected GiftsFragmentPresenter createPresenter() {
        return new GiftsFragmentPresenter();
    }

    @Override
    public void showGiftList(ArrayList<GiftBean> gifts) {
        // Must be stored before setupTabs, which pages this field. sendSelectedGift also passes it on.
        this.gifts = gifts;
        // Hides the empty hint, shows the bottom bar and turns off pull-to-refresh before the
        // pages are built.
        emptyHint.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.finishRefresh();

        setupTabs();
    }

    public void showChargeInfo(ChargeInfo info) {
        // Null info is ignored and leaves diamond unchanged.
        if (info != null) {
            diamond = info.getDiamond();
            // A negative balance is displayed as 0, while diamond keeps the negative value.
            if (info.getDiamond() < 0) {
                costValue.setText("0");
            } else {
                costValue.setText(String.valueOf(info.getDiamond()));
            }
        }
    }
}
