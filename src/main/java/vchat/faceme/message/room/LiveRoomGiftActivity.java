/*
 * Translucent picker for up to three gifts of one type, read from the gift_type extra. On create
 * it hides the three item views and asks the presenter for VIP info and the gift list.
 * showGiftList reveals one view per loaded gift, and showVipInfo stores the diamond balance. A
 * gift click sends the gift through the presenter when the balance exceeds its price. Otherwise it
 * leads to recharge: an H5 page for type 4, or a VideoQuickChargeEvent and close for type 5.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.entity.GiftBean;
import vchat.common.event.VideoQuickChargeEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipManager;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.LiveRoomGiftContract;
import vchat.faceme.message.presenter.LiveRoomGiftsPresenter;
import vchat.faceme.message.widget.LiveRoomGiftView;

@Route(path = "/message/nightclubroom/gift")
public class LiveRoomGiftActivity extends BaseFullTranslucentActivity<LiveRoomGiftsPresenter> implements LiveRoomGiftContract.View {

    View emptyView;
    LiveRoomGiftView item1View;
    LiveRoomGiftView item2View;
    LiveRoomGiftView item3View;
    AppCompatTextView chargeView;
    AppCompatTextView leftDiamondsView;
    int giftType;
    /**
     * Null until showGiftList runs; item views become visible only for indexes present in this
     * list, which keeps the click handlers' get calls in range.
     */
    ArrayList<GiftBean> gifts;
    /**
     * Null until showVipInfo receives a non-null value; while null, every gift click takes the
     * recharge path.
     */
    VipManager.VipInfo vipInfo;

    private void onGiftClicked(GiftBean gift) {
        // The balance must be strictly greater than the price: with 100 diamonds a gift priced 100
        // goes to recharge, while one priced 99 is sent.
        if (vipInfo != null && vipInfo.getDiamond() > gift.getGiftPrice()) {
            // 发送礼物
            presenter.sendGift(gift, giftType);
        } else {
            // With too few diamonds, any gift type other than 4 or 5 does nothing.
            if (giftType == 4) {
                // 跳转充值
                LocalH5Provider.getInstance().openRecharge(this, "", "?from=37");
            } else if (giftType == 5) {
                VideoQuickChargeEvent videoQuickChargeEvent = new VideoQuickChargeEvent();
                EventBus.getDefault().post(videoQuickChargeEvent);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so this transition replaces the default closing animation.
        overridePendingTransition(0, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveroomgits);
        // A missing extra falls back to 4, the type served by the H5 recharge branch.
        giftType = getIntent().getIntExtra("gift_type", 4);
        leftDiamondsView = findViewById(R.id.left_diamonds);
        TextView tvEmpty = findViewById(R.id.empty_hint);
        chargeView = findViewById(R.id.tv_charge);
        RelativeLayout bottomLayout = findViewById(R.id.bottom_layout);
        emptyView = findViewById(R.id.empty_layout);
        item1View = findViewById(R.id.item_1);
        item2View = findViewById(R.id.item_2);
        item3View = findViewById(R.id.item_3);
        // Hidden until showGiftList knows how many gifts exist.
        item1View.setVisibility(View.INVISIBLE);
        item2View.setVisibility(View.INVISIBLE);
        item3View.setVisibility(View.INVISIBLE);
        // Same branching as the recharge path of onGiftClicked, but without any balance check.
        chargeView.setOnClickListener(v -> {
            // 跳转充值
            if (giftType == 4) {
                // 跳转充值
                LocalH5Provider.getInstance().openRecharge(this, "", "?from=37");
            } else if (giftType == 5) {
                VideoQuickChargeEvent videoQuickChargeEvent = new VideoQuickChargeEvent();
                EventBus.getDefault().post(videoQuickChargeEvent);
                finish();
            }
        });
        item1View.setOnClickListener(v -> {
            onGiftClicked(gifts.get(0));
        });
        item2View.setOnClickListener(v -> {
            onGiftClicked(gifts.get(1));
        });
        item3View.setOnClickListener(v -> {
            onGiftClicked(gifts.get(2));
        });
        // Tapping the area outside the panel closes the screen.
        emptyView.setOnClickListener(view -> finish());
        // Both loads start here; their results come back through showVipInfo and showGiftList.
        presenter.loadVipInfo();
        presenter.loadGiftTools(giftType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    protected LiveRoomGiftsPresenter createPresenter() {
        return new LiveRoomGiftsPresenter();
    }

    @Override
    public void showGiftList(ArrayList<GiftBean> gifts) {
        this.gifts = gifts;
        // A null list leaves all three views hidden; a list longer than three shows only its first
        // three gifts.
        if (this.gifts != null) {
            if (this.gifts.size() > 0) {
                item1View.setVisibility(View.VISIBLE);
                item1View.setGiftBean(this.gifts.get(0));
            }
            if (this.gifts.size() > 1) {
                item2View.setVisibility(View.VISIBLE);
                item2View.setGiftBean(this.gifts.get(1));
            }
            if (this.gifts.size() > 2) {
                item3View.setVisibility(View.VISIBLE);
                item3View.setGiftBean(this.gifts.get(2));
            }
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        // A null value is ignored, keeping the previous balance and text.
        if (vipInfo != null) {
            this.vipInfo = vipInfo;
            leftDiamondsView.setText(vipInfo.getDiamond() + "");
        }
    }

    @Override
    public void showGiftError() {
        // A failed gift load closes the screen.
        finish();
    }

    @Override
    public void showEmpty() {
    }

}
