/*
 * Binds a chat text message (viewType 0). It shows the sender's avatar and picks a row background,
 * badge and string template by the sender's status. VIP senders get the VIP background, a left
 * badge and the normal template. Type 2 or 3 senders get the diamond template only when the
 * signed-in user is a signing user, and everyone else gets the normal template. The formatted
 * result is parsed as HTML. A null content or sender leaves the recycled row unchanged.
 */
package vchat.faceme.message.room.adapter;

import android.text.Html;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.room.ImRoomTextBean;
import vchat.common.im.bean.RoomMessage;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;

public class RoomTextProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        ImRoomTextBean message = (ImRoomTextBean) item.getMessageContent();
        if (message != null) {
            RoomUser user = message.getFrom_user();
            if (user != null) {
                FaceImageView mFivUserAvatar = helper.getView(R.id.user_avatar);
                mFivUserAvatar.request().placeholder(R.drawable.default_avatar).loadUrl(user.getThumbnailAvatar());
            }
            if (user != null) {
                String content;
                AppCompatTextView mTvContent = helper.getView(R.id.message_content);
                // Cleared before branching so a recycled row loses any earlier VIP badge; the
                // non-VIP branches clear it again.
                mTvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (user.isVip()) {
                    // helper.itemView is the whole row, so the VIP background applies to the row
                    // rather than to the text view.
                    helper.itemView.setBackgroundResource(R.drawable.message_room_vip_text_bg);
                    mTvContent.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.room_user_vip), null, null, null);
                    content = mContext.getString(R.string.room_text_type_normal, user.getNickname
                            (), message.getContent());
                } else {
                    // The diamond template depends on both sides: the sender's type must be 2 or 3
                    // and the local user must be a signing user.
                    if ((user.getType() == 2 || user.getType() ==
                            3) && UserManager.getInstance().getUserInfo()
                            .isSigingUser()) {
                        helper.itemView.setBackgroundResource(R.drawable.message_room_text_bg);
                        mTvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        content = mContext.getString(R.string.room_text_type_diamond, user
                                .getNickname(), message.getContent());
                    } else {
                        helper.itemView.setBackgroundResource(R.drawable.message_room_text_bg);
                        mTvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        content = mContext.getString(R.string.room_text_type_normal, user
                                .getNickname(), message.getContent());
                    }
                }
                // The template is formatted with nickname and message content first, then parsed
                // so its HTML markup renders as styling.
                mTvContent.setText(Html.fromHtml(content));
            }
        }
    }

    @Override
    public int layout() {
        return R.layout.item_roomtext;
    }

}
