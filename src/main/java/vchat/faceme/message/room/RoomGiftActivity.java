/*
 * Translucent room gift screen showing a horizontal list of recipients from the room_gifts_info
 * extra and a RoomGiftFragment holding the gifts. The chosen recipient index lives in
 * selectedPosition and is mirrored to RoomGiftUserManager. sendGift builds a one-count ComboGift
 * from the current user to that recipient for the presenter, and onGiftSent closes the screen. A
 * first recharge entry is shown or hidden from the is_first_pay preference, which
 * setGiftButtonEnabled rewrites. A VipChangeEvent reloads that status, and a ShowGiftPackEvent
 * closes the screen.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.entity.ComboGift;
import vchat.common.entity.GiftBean;
import vchat.common.entity.GiftsUserBean;
import vchat.common.entity.RoomGiftsInfo;
import vchat.common.entity.RoomUser;
import vchat.common.event.ShowGiftPackEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.RoomGiftContract;
import vchat.faceme.message.presenter.RoomGiftsPresenter;
import vchat.faceme.message.room.adapter.RoomGiftUserAdapter;
import vchat.faceme.message.utily.RoomGiftUserManager;
import vchat.faceme.message.view.adapter.UserItemDecoration;
import vchat.faceme.message.view.fragment.RoomGiftFragment;
import vchat.faceme.message.view.iv.IRoomSendGift;

@Route(path = "/message/room/gift")
public class RoomGiftActivity extends BaseFullTranslucentActivity<RoomGiftsPresenter> implements RoomGiftContract.View, IRoomSendGift {
    Fragment fragment;
    RoomGiftsInfo giftsInfo;
    AppCompatImageView closeView;
    View emptyView;
    RecyclerView recyclerView;
    RoomGiftUserAdapter userAdapter;
    AppCompatTextView firstRechargeView;
    /**
     * Index of the chosen recipient; onCreate seeds it from the default_pos extra, or 0 when that
     * extra is absent.
     */
    int selectedPosition = 0;

    private void refreshFirstPayView() {
        // 如果充值过 就隐藏
        boolean hasOrdered = SPUtils.getInstance().getBoolean("is_first_pay", false);
        // A stored true shows the recharge entry; a stored false, or no stored value, hides it.
        firstRechargeView.setVisibility(hasOrdered ? View.VISIBLE : View.GONE);
    }

    private void initUserList() {
        // 记录被选中的全局变量
        RoomGiftUserManager.getInstance().setSelectedPosition(selectedPosition);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 设置为横向滑动
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 加载数据
        userAdapter = new RoomGiftUserAdapter(giftsInfo.getPopupBeans());
        // Converts 6dp of spacing between recipients to pixels for the current screen density.
        recyclerView.addItemDecoration(new UserItemDecoration(DensityUtil.dpToPx(this, 6f)));
        recyclerView.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener((adapter, view, position) -> {
            selectedPosition = position;
            // 记录被选中的全局变量
            RoomGiftUserManager.getInstance().setSelectedPosition(position);
            // Rebinds every row so both the previous and the new selection redraw.
            userAdapter.notifyDataSetChanged();
        });
    }


    @Override
    public void setGiftButtonEnabled(boolean enabled) {
        // Persisted, so refreshFirstPayView on a later opening reads the same value as this call
        // shows.
        SPUtils.getInstance().put("is_first_pay", enabled);
        firstRechargeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // The fragment is told only when it is a RoomGiftFragment.
        if (fragment != null && fragment instanceof RoomGiftFragment) {
            ((RoomGiftFragment) fragment).setFirstPay(enabled);
        }
    }


    @Nullable
    @Override
    protected RoomGiftsPresenter createPresenter() {
        return new RoomGiftsPresenter();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomgits);
        selectedPosition = getIntent().getIntExtra("default_pos", 0);
        // Must be read before initUserList, which builds the adapter from this object.
        giftsInfo = getIntent().getParcelableExtra("room_gifts_info");
        emptyView = findViewById(R.id.empty_layout);
        closeView = findViewById(R.id.close);
        RelativeLayout topView = findViewById(R.id.topview);
        firstRechargeView = findViewById(R.id.tv_first_recharge);
        recyclerView = findViewById(R.id.recyclerView);
        // Guards against a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Needs giftsInfo and recyclerView, which are assigned above.
        initUserList();
        fragment = new RoomGiftFragment();
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commit() schedules the transaction, so the fragment attaches after this call rather
            // than immediately.
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        firstRechargeView.setOnClickListener(view -> {
            // 跳转充值
            LocalH5Provider.getInstance().openRecharge(RoomGiftActivity.this, "", "?from=15");
        });
        // Sets the initial visibility from the stored flag before the presenter reports anything.
        refreshFirstPayView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGiftSent() {
        finish();
    }

    @Override
    public void sendGift(int type, GiftBean giftBean) {
        // The recipient is the last tapped index or default_pos; a null entry sends nothing.
        GiftsUserBean giftsUserBean = (GiftsUserBean) giftsInfo.getUsers().get(selectedPosition);
        if (giftsUserBean != null) {
            // When the recipient's id equals the logged-in user's id, only a toast is shown and
            // nothing is sent.
            if (giftsUserBean.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                CommonToast.show(getString(R.string.donot_send_to_youself));
            } else {
                ComboGift comboGift = new ComboGift();
                // Each tap sends a single gift.
                comboGift.setCount(1);
                comboGift.setGiftBean(ComboGift.getFromGiftBean(giftBean));
                comboGift.setRoomId(giftsInfo.getRoomId());
                comboGift.setSeatId(giftsUserBean.getSeatId());
                // The sender is the current user's RoomUser, built by RoomManager.
                RoomUser seltRoomUser = RoomManager.getInstance().buildSelfRoomUser();
                comboGift.setFromUser(seltRoomUser);
                RoomUser user = new RoomUser();
                user.setUserId(giftsUserBean.getUserId());
                user.setNickname(giftsUserBean.getText());
                comboGift.setToUser(user);
                presenter.sendComboGift(comboGift);
            }
        }

    }

    /**
     * Delivered on the main thread; it asks the presenter to reload the first pay status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChangeEvent(VipChangeEvent vipChangeEvent) {
        LogUtil.log("gift_log_", "vipChangeEvent");
        presenter.loadFirstPayStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showGiftPackEvent(ShowGiftPackEvent showGiftPackEvent) {
        finish();
    }

}
