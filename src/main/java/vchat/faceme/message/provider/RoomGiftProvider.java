package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

/**
 * A gift of RoomGiftListAdapter (gift type 0, view type 0): its icon and price, as GiftAdapter
 * shows a gift. The page style argument is not stored.
 */
public class RoomGiftProvider extends BaseItemProvider<GiftBean, BaseViewHolder> {

    public RoomGiftProvider(int pageStyle) {
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.item_gift;
    }

    @Override
    public void convert(BaseViewHolder helper, GiftBean item, int position) {
        FaceImageView giftIcon = helper.getView(R.id.gift_icon);
        AppCompatTextView giftCost = helper.getView(R.id.gift_cost);
        AppCompatImageView selected = helper.getView(R.id.selected_indicate);
        giftIcon.placeholder(new ColorDrawable(0xFFF5F5F5)).loadUrl(item.getGiftUrl());
        giftCost.setText(item.getGiftPrice() + "");
        selected.setVisibility(View.GONE);
    }
}
