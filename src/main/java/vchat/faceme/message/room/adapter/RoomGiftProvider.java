/*
 * Binds a gift room message (viewType 6) into a row showing "sender sends recipient", the gift's
 * icon and the count. The recipient's name is replaced by the localized "you" string when the
 * recipient is the signed-in user, found through UserManager. When the content is null nothing is
 * bound.
 */
package vchat.faceme.message.room.adapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.RoomMessage;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;

public class RoomGiftProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    @Override
    public int viewType() {
        return 6;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        AppCompatTextView mTvContent = helper.getView(R.id.gift_content);
        FaceImageView mFivIcon = helper.getView(R.id.gift_icon);
        AppCompatTextView mTvNum = helper.getView(R.id.gift_num);
        ImRoomGiftBean message = (ImRoomGiftBean) item.getMessageContent();
        if (message != null) {
            UserBase fromBean = message.getFrom_user();
            UserBase toBean = message.getTo_user();
            String toName = toBean != null ? toBean.getNickname() : null;
            // The user id comparison against the signed-in user decides whether the row reads as a
            // gift to "you" rather than to a nickname.
            if (toBean != null && toBean.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                toName = KlCore.getContext().getString(R.string.you);
            }
            // The text is only set when both users exist; otherwise the recycled text view keeps
            // its previous text.
            if (fromBean != null && toBean != null) {
                String content = fromBean.getNickname() + " " + KlCore.getContext().getString(R.string.send) + " " + toName;
                mTvContent.setText(content);
            }
            mFivIcon.loadImage(message.getGift_info().getGiftUrl());
            // The count is prefixed with "x", so a count of 3 shows "x3".
            mTvNum.setText("x" + message.getNum());
        }
    }

    @Override
    public int layout() {
        return R.layout.item_roommessagegift;
    }

}
