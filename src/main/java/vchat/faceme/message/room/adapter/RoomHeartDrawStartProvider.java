/*
 * Package-private provider for viewType 8, the heart-draw-start message. It formats the user's
 * nickname into the start template, parses it as HTML, and draws a small heart icon over the last
 * character. It then loads the user's avatar. It reuses the plain text row layout.
 */
package vchat.faceme.message.room.adapter;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.RoomMessage;
import vchat.faceme.message.R;

class RoomHeartDrawStartProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {
    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        AppCompatTextView mTvContent = helper.getView(R.id.message_content);
        // Every message of this type must carry a user; the nickname and avatar are read without a
        // null check.
        UserBase base = item.getUser();
        // HTML is parsed before wrapping, so span indices count visible characters rather than
        // markup.
        SpannableString ss = new SpannableString(Html.fromHtml(StringUtils.getString(R.string
                .room_hear_draw_type_start, base.getNickname())));
        // The icon drawable comes from mContext, the adapter's context, and sits on the text
        // baseline's bottom edge.
        ImageSpan span = new ImageSpan(mContext, R.mipmap.ic_heart_draw_small,
                ImageSpan.ALIGN_BOTTOM);
        //替换最后一个字符，也就是表情的地方
        ss.setSpan(span, ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.setText(ss);
        FaceImageView mFivUserAvatar = helper.getView(R.id.user_avatar);
        mFivUserAvatar.request().placeholder(R.drawable.default_avatar).loadUrl(base.getThumbnailAvatar());
    }

    @Override
    public int layout() {
        return R.layout.item_roomtext;
    }
}
