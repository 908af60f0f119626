/*
 * Gift grid of the room gift sheet, driven by its presenter. initView wires the list, then asks
 * for the VIP info and the gift list; the presenter answers through showVipInfo, showGiftList or
 * showEmpty. The selected gift lives in the shared GiftManager rather than in this fragment, and
 * send passes the last list received to the presenter.
 */
package vchat.faceme.message.view.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.RoomGiftFragmentContract;
import vchat.faceme.message.presenter.RoomGiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.adapter.GiftAdapter;
import vchat.faceme.message.view.adapter.GiftItemDecoration;

/**
 * The gift grid of the room gift sheet: a tap picks a gift, send hands it to the hosting screen.
 */
public class RoomGiftFragment extends ForegroundFragment<RoomGiftFragmentContract.Presenter> implements RoomGiftFragmentContract.View {

    RecyclerView recyclerView;
    GiftAdapter adapter;
    TextView emptyHint;
    TextView diamondView;
    View firstPayView;
    ArrayList<GiftBean> gifts;

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.gift_list);
        emptyHint = view.findViewById(R.id.empty_hint);
        diamondView = view.findViewById(R.id.cost_value);
        firstPayView = view.findViewById(R.id.first_pay);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GiftItemDecoration(DensityUtil.dpToPx(getContext(), 6)));
        adapter = new GiftAdapter(0);
        recyclerView.setAdapter(adapter);
        // Each new view starts with the first gift selected in the shared GiftManager, whatever an
        // earlier sheet left there.
        GiftManager.getInstance().setSelectedPosition(0);
        adapter.setOnItemClickListener((a, v, position) -> GiftManager.getInstance().setSelectedPosition(position));
        // Sends with type 1 and whatever list showGiftList last stored; before any list arrives,
        // gifts is still null.
        view.findViewById(R.id.send).setOnClickListener(v -> presenter.sendGift(this, 1, gifts));
        presenter.loadVipInfo();
        presenter.loadGifts();
    }

    /**
     * Before initView the view is null and the call is ignored, so the flag is not remembered for
     * later.
     */
    public void setFirstPay(boolean firstPay) {
        if (firstPayView != null) {
            firstPayView.setVisibility(firstPay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roomgift;
    }

    @Override
    protected RoomGiftsFragmentPresenter createPresenter() {
        return new RoomGiftsFragmentPresenter();
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        // A null VIP info leaves the diamond count as it was.
        if (vipInfo != null) {
            diamondView.setText(String.valueOf(vipInfo.getDiamond()));
        }
    }

    @Override
    public void showGiftList(ArrayList<GiftBean> giftList) {
        gifts = giftList;
        // Hides the hint set by showEmpty, so an empty result followed by a list shows the list.
        emptyHint.setVisibility(View.GONE);
        adapter.setNewData(giftList);
    }

    @Override
    public void showEmpty() {
        emptyHint.setVisibility(View.VISIBLE);
    }
}
