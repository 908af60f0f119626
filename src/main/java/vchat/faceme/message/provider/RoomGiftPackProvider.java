/*
 * Binds a gift-pack cell in a BRVAH multi-type list. It loads the pack's icon over a light grey
 * placeholder and puts the pack's name in the gift_cost text view.
 */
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
 * A gift pack of RoomGiftListAdapter (gift type 1, view type 1): its icon and name.
 */
public class RoomGiftPackProvider extends BaseItemProvider<GiftBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_gift;
    }

    @Override
    public void convert(BaseViewHolder helper, GiftBean item, int position) {
        FaceImageView giftIcon = helper.getView(R.id.gift_icon);
        AppCompatTextView name = helper.getView(R.id.gift_cost);
        AppCompatImageView selected = helper.getView(R.id.selected_indicate);
        giftIcon.placeholder(new ColorDrawable(0xFFF5F5F5)).loadUrl(item.getGiftUrl());
        name.setText(item.getGitfName());
        // The selection marker is always hidden for packs, so a reused cell never shows it.
        selected.setVisibility(View.GONE);
    }
}
