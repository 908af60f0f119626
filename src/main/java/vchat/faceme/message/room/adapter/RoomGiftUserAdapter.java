/*
 * Lists PopupBean entries as numbered cells, one of which is highlighted as selected. The
 * selection lives in the RoomGiftUserManager singleton, not in the adapter. Each bind compares the
 * cell's adapter position with the manager's selected position, so a selection change shows up
 * only once the cells are rebound.
 */
package vchat.faceme.message.room.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.entity.PopupBean;
import vchat.faceme.message.R;
import vchat.faceme.message.utily.RoomGiftUserManager;

public class RoomGiftUserAdapter extends BaseQuickAdapter<PopupBean, BaseViewHolder> {

    public RoomGiftUserAdapter(@Nullable List<PopupBean> data) {
        super(R.layout.item_room_gift_user, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PopupBean item) {
        FaceImageView image_view = helper.getView(R.id.pop_image);
        AppCompatImageView mIvBg = helper.getView(R.id.iv_bg);
        AppCompatTextView mTvNumber = helper.getView(R.id.tv_number);
        // A non-empty URL wins; a null or empty one falls back to the bean's resource id.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            image_view.request().loadUrl(item.getImageUrl());
        } else {
            image_view.request().loadResource(item.getImgRes());
        }
        // Numbers are 1-based: position 0 shows "1". The int addition runs before the string
        // concatenation because evaluation is left to right.
        mTvNumber.setText(helper.getAdapterPosition() + 1 + "");
        if (RoomGiftUserManager.getInstance().getSelectedPosition() == helper.getAdapterPosition()) {
            mIvBg.setImageResource(R.drawable.adventure_game_item_focus);
            mTvNumber.setTextColor(ContextCompat.getColor(mContext, R.color.common_red));
        } else {
            mTvNumber.setTextColor(ContextCompat.getColor(mContext, R.color.common_black));
            // Resource 0 clears the focus background, so a recycled cell does not keep the
            // highlight of the cell it last showed.
            mIvBg.setImageResource(0);
        }
    }
}
