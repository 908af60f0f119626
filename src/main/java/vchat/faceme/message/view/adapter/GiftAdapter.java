/*
 * Binds gift grid cells with the gift's image, shown over a light gray placeholder while it loads,
 * and its price.
 */
package vchat.faceme.message.view.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

public class GiftAdapter extends BaseQuickAdapter<GiftBean, BaseViewHolder> {

    public GiftAdapter(int count) {
        super(R.layout.item_gift);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftBean item) {
        FaceImageView giftIcon = helper.getView(R.id.gift_icon);
        AppCompatTextView giftCost = helper.getView(R.id.gift_cost);
        AppCompatImageView alectIndicate = helper.getView(R.id.selected_indicate);
        giftIcon.placeholder(new ColorDrawable(0xFFF5F5F5)).loadUrl(item.getGiftUrl());
        // The price is turned into a String so setText shows it as text.
        giftCost.setText(item.getGiftPrice() + "");
        // The selection indicator is hidden on every bind, so a recycled cell never keeps it.
        alectIndicate.setVisibility(View.GONE);
    }
}
