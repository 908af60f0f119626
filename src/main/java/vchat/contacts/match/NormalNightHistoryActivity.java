/*
 * Lists the user's past night-club partners and gates them behind VIP status. onCreate asks the
 * presenter for the history, the list arrives in showUserHistory, and the presenter then loads VIP
 * info into showVipInfo. Non-VIP users see a blur overlay and a button that opens the VIP center.
 * Row taps do nothing until isVip is true. The activity also gets each row's avatar load callbacks
 * and uses them to redraw the blur over newly drawn pictures.
 */
package vchat.contacts.match;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mmin18.widget.RealtimeBlurView;
import com.kevin.core.imageloader.OnImageLoadedListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.TimeUtil;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.contacts.R;
import vchat.contacts.match.contract.NighClubHistoryContract;

public class NormalNightHistoryActivity extends ForegroundActivity<NightClubHistoryPresenter> implements NighClubHistoryContract.View, OnImageLoadedListener {

    RecyclerView recyclerView;
    LinearLayout noDataView;
    RealtimeBlurView blurView;
    AppCompatTextView vipVisibleView;
    ContactTitleBar titleBar;


    private Adapter adapter;
    /**
     * Set to true only in showVipInfo. The row click listeners read it when clicked rather than
     * when the row is bound, so rows bound earlier become active once VIP is confirmed.
     */
    private boolean isVip;

    @Override
    public void showUserHistory(List<NightUserListBean.HistoryUser> nightUserListBean) {
        // A null list leaves the screen unchanged. An empty list shows the empty view, and any
        // other list replaces the adapter data.
        if(nightUserListBean != null) {
            if (nightUserListBean.size() > 0) {
                adapter.setNewData(nightUserListBean);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showHistoryItems(List<NightHistoryListBean.HistoryItem> nightUserListBean) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent event) {
        // VIP changes re-run the VIP check, which can remove the blur and enable the rows.
        presenter.loadVipInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_night_history);

        titleBar = findViewById(R.id.title_bar);
        vipVisibleView = findViewById(R.id.vip_visible);
        noDataView = findViewById(R.id.no_data_view);
        blurView = findViewById(R.id.blur_view);
        recyclerView = findViewById(R.id.recyclerView);

        EventBus.getDefault().register(this);

        titleBar.getToolbar().setLeftTextColor(vchat.common.R.color.common_color_212121);
        titleBar.getToolbar().setTitle(getString(R.string.string_history));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new Adapter(this);

        recyclerView.setAdapter(adapter);

        // The button opens the VIP center page, titled with the vip_center string.
        vipVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalH5Provider.getInstance().openVip(NormalNightHistoryActivity.this, getString(vchat.common.R.string.vip_center), "?from=36");
            }
        });

        // The presenter loads VIP info only after this history result is shown, so showVipInfo
        // sees the empty-view state already set.
        presenter.loadNightClubHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering unconditionally matches the unconditional register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected @Nullable NightClubHistoryPresenter createPresenter() {
        return new NightClubHistoryPresenter();
    }

    @Override
    public void showVipInfo(VipManager.VipInfo result) {
        // VIP users get the overlay and the VIP button hidden, and isVip enables row navigation.
        if (result != null && result.getRemainingDays() > 0) {
            isVip = true;
            blurView.setVisibility(View.GONE);
            vipVisibleView.setVisibility(View.GONE);
        } else {
            // The overlay is shown only while the empty view is GONE, so an empty history that
            // showUserHistory marked visible gets no blur.
            if (noDataView.getVisibility() == View.GONE) {
                blurView.setVisibility(View.VISIBLE);
                vipVisibleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadSuccess(int width, int height) {
        // The redraw is scheduled 300 ms after an avatar loads so the blur covers the picture just
        // drawn. It is skipped when no overlay is showing.
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            blurView.postInvalidateDelayed(300);
        }
    }

    @Override
    public void onLoadFailed(Throwable e) {
        // A failed load also redraws the blur, because the avatar view's content may still have
        // changed.
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            blurView.postInvalidateDelayed(300);
        }
    }

    private class Adapter extends BaseQuickAdapter<NightUserListBean.HistoryUser, BaseViewHolder> {
        /**
         * The activity is kept so every avatar can report image loads to it and chat navigation
         * can use it as the context.
         */
        private NormalNightHistoryActivity activity;

        public Adapter(NormalNightHistoryActivity activity) {
            super(R.layout.contacts_item_match_history_layout);
            this.activity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, NightUserListBean.HistoryUser item) {
            UserAvatarView avatarView = helper.getView(R.id.avatar);
            // Each bound avatar sends its load callbacks to the activity, so the blur is refreshed
            // as rows fill in.
            avatarView.getmFaceImageView().setOnImageLoadedListener(activity);
            avatarView.setUser(item.getOther_user_info());

            UserNameView nameView = helper.getView(R.id.name);
            nameView.setText(item.getOther_user_info().getNickname());
            // VIP partners get the common_color_CA8A00 color and all others get
            // common_color_212121.
            if (item.getOther_user_info().getVip() != 0) {
                nameView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.common_color_CA8A00));
            } else {
                nameView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.common_color_212121));
            }

            helper.setText(R.id.time, TimeUtil.formatDuration(item.getDuration()));

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-VIP taps do nothing. VIP taps open the partner's detail page by user id.
                    if (isVip) {
                        Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                        postcard.withLong("user_id", item.getOther_user_info().getUserId());
                        postcard.navigation();
                    }
                }
            });

            helper.getView(R.id.to_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat button is also gated on isVip. It records an analytics event with
                    // the partner's uid before opening the conversation.
                    if (isVip) {
                        HashMap maps = new HashMap<>();
                        maps.put("uid", item.getOther_user_info().getUserId());
                        Analytics.getInstance().trackEventWithParams("130", maps);

                        Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                        // The conversation is addressed by the partner's RyId with
                        // CONVERSATION_TYPE and opened from the activity context.
                        postcard.withString("targetId", item.getOther_user_info().getRyId());
                        postcard.withInt("type", Values.CONVERSATION_TYPE);
                        postcard.navigation(activity);
                    }
                }
            });
        }
    }
}
