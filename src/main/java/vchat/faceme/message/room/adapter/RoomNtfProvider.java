/*
 * Binds room notification rows (viewType 1). It branches first on the message's type and then, for
 * type 1, on the notify action. Action 1 shows the billboard, 2 reports a billboard change, 3 a
 * join, 4 a leave, and 5 shows a titled billboard. Type 3 messages show gold text, and type 2
 * binds nothing. Rows are recycled, so the left drawable is cleared up front and each branch sets
 * its own background, avatar visibility and text colour. Branches that need the action user set no
 * text when it is null.
 */
package vchat.faceme.message.room.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.room.ImRoomNtfBean;
import vchat.common.im.bean.RoomMessage;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;

public class RoomNtfProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        ConstraintLayout mBg = helper.getView(R.id.bg);
        FaceImageView mFivAvatar = helper.getView(R.id.user_avatar);
        AppCompatTextView mTvContent = helper.getView(R.id.ntf_content);
        // -1 matches no case; it only holds until the notify action is read.
        int messageType = -1;
        RoomUser roomUser = null;
        // Only the VIP join branch sets a left drawable, so without this reset a recycled row
        // would keep the VIP badge.
        mTvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (item.getType() == 1) {
            // When the content is null roomUser stays null, so cases 2 to 4 set no new text, while
            // cases 1 and 5 still read text from the message itself.
            ImRoomNtfBean message = (ImRoomNtfBean) item.getMessageContent();
            if (message != null)
                roomUser = message.getAction_user();
            messageType = item.getNotifyAction();

            switch (messageType) {
                case 1:
                    //显示公告
                    mBg.setBackgroundResource(R.drawable.message_room_text_bg);
                    mFivAvatar.setVisibility(View.GONE);
                    // A billboard label and full-width colon are placed before the notice text,
                    // all in plain white.
                    String changeString = KlCore.getContext().getString(R.string.billboard) + "：";
                    String fullChangeString = changeString + item.getNtfMessage();
                    mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mTvContent.setTextColor(Color.WHITE);
                    mTvContent.setText(fullChangeString);
                    break;
                case 2:
                    //修改公告
                    mBg.setBackgroundResource(R.drawable.message_room_text_bg);
                    mFivAvatar.setVisibility(View.GONE);
                    if (roomUser != null) {
                        String change = roomUser.getNickname() + " " + KlCore.getContext()
                                .getString(R.string.changed_billboard);
                        mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mTvContent.setTextColor(Color.parseColor("#FFFFC300"));
                        mTvContent.setText(change);
                    }
                    break;
                case 3:
                    //进入房间公告
                    mBg.setBackgroundResource(R.drawable.message_room_text_bg);
                    mFivAvatar.setVisibility(View.GONE);
                    if (roomUser != null) {
                        String roomString;
                        // VIP joiners get the badge left of the text and the normal template.
                        // Non-VIP joiners of type 2 or 3 use the diamond template only when the
                        // signed-in user is a signing user. Everyone else gets nickname plus
                        // joined.
                        if (roomUser.isVip()) {
                            mTvContent.setCompoundDrawablesWithIntrinsicBounds(mContext
                                    .getResources().getDrawable(R.mipmap.room_user_vip), null, null,
                                    null);
                            roomString = mContext.getString(R.string.room_ntf_type_normal,
                                    roomUser.getNickname(), mContext.getString(R.string.joined));
                        } else {
                            if ((roomUser.getType() == 2 || roomUser.getType() == 3)
                                    && UserManager.getInstance().getUserInfo().isSigingUser()) {
                                roomString = mContext.getString(R.string.room_ntf_type_diamond,
                                        roomUser.getNickname(), mContext.getString(R.string.joined));
                            } else {
                                roomString = roomUser.getNickname() + " " + KlCore.getContext()
                                        .getString(R.string.joined);
                            }
                        }
                        mTvContent.setTextColor(Color.parseColor("#80FFFFFF"));
                        // Only the join strings go through Html.fromHtml, so markup in their
                        // templates renders as styling; the other cases set raw text.
                        mTvContent.setText(Html.fromHtml(roomString));
                    }
                    break;
                case 4:
                    //离开房间公告
                    mBg.setBackgroundResource(R.drawable.message_room_text_bg);
                    // The leave notice is the one branch that shows the avatar; every other branch
                    // that binds hides it.
                    mFivAvatar.setVisibility(View.VISIBLE);
                    if (roomUser != null) {
                        mFivAvatar.request().placeholder(R.drawable.default_avatar).loadUrl(roomUser.getThumbnailAvatar());
                        String left = roomUser.getNickname() + " " + KlCore.getContext()
                                .getString(R.string.leave_room);
                        mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mTvContent.setTextColor(Color.parseColor("#80FFFFFF"));
                        mTvContent.setText(left);
                    }
                    break;
                case 5:
                    //带标题的公告
                    mBg.setBackgroundResource(R.drawable.message_room_text_bg);
                    mFivAvatar.setVisibility(View.GONE);
                    String gameString = KlCore.getContext().getString(R.string.billboard) + ": \n";
                    String fullGameString = gameString + item.getTextContent();
                    // Covers the label, colon, space and newline: everything before it is grey and
                    // bold, everything after is white. Example: a 9-character label gives
                    // grayLength 12, so the header spans 0 to 12 and the body 12 to the end.
                    int grayLength = gameString.length();
                    SpannableString spannableString = new SpannableString(fullGameString);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor
                            ("#80FFFFFF")), 0, grayLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                            grayLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), grayLength,
                            fullGameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvContent.setText(spannableString);
                    break;
            }
        } else if (item.getType() == 2) {


        } else if (item.getType() == 3) {
            // Type 3 messages skip the action switch and show their text content in gold without
            // an avatar.
            mBg.setBackgroundResource(R.drawable.message_room_text_bg);
            mFivAvatar.setVisibility(View.GONE);
            mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvContent.setTextColor(Color.parseColor("#FFFFC300"));
            mTvContent.setText(item.getTextContent());
        }
    }

    @Override
    public int layout() {
        return R.layout.item_roomntf;
    }
}
