/*
 * Binds guide gift cells with the gift's image over a light gray placeholder and its price as
 * text, with no selection indicator.
 */
package vchat.faceme.message.view.adapter;

import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

public class GuideGiftAdapter extends BaseQuickAdapter<GiftBean, BaseViewHolder> {

    public GuideGiftAdapter() {
        super(R.layout.item_guide_gift);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftBean item) {
        FaceImageView giftIcon = helper.getView(R.id.gift_icon);
        AppCompatTextView giftCost = helper.getView(R.id.gift_cost);
        giftIcon.placeholder(new ColorDrawable(0xFFF5F5F5)).loadUrl(item.getGiftUrl());
        // Appending the price to an empty string turns it into text for setText.
        giftCost.setText(item.getGiftPrice() + "");
    }
}
