/*
 * Renders an adventure-game room message as one row of a multi-type chat list. viewType 5 routes
 * the message here and layout supplies the row view. convert reads the Adventure from the message
 * and loads the creator's avatar. It builds a two-colour headline from the creator's nickname plus
 * the started and game-name strings, and puts the players' nicknames into a second text view.
 * Nothing is stored between binds, so every call rebuilds both texts from the item.
 */
package vchat.faceme.message.room.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.RoomMessage;
import vchat.common.voice.Adventure;
import vchat.common.voice.AdventurePlayer;
import vchat.faceme.message.R;

public class RoomAdventureGameProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    @Override
    public int viewType() {
        // Key the multi-item adapter matches against a message's item type to pick this provider;
        // the other providers here use 0, 1, 3, 4, 6, 7, 8 and 9.
        return 5;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        Adventure adventure = item.getAdventure();
        // Without an adventure, the recycled row keeps whatever it showed for its previous item,
        // because no view is touched.
        if (adventure == null) {
            return;
        }
        AppCompatTextView mTvContent = helper.getView(R.id.adventure_content);
        FaceImageView mFivUserAvatar = helper.getView(R.id.user_avatar);
        AppCompatTextView mTvAnswers = helper.getView(R.id.adventure_answers);
        UserBase userBase = adventure.getCreator();
        if (userBase != null) {
            mFivUserAvatar.request().placeholder(R.drawable.default_avatar).loadUrl(userBase.getThumbnailAvatar());
        }
        List<AdventurePlayer> answerString = adventure.getPlayers();
        String qustionString = KlCore.getContext().getString(R.string.started);
        String gameString = " " + KlCore.getContext().getString(R.string.adventure_game_name);
        StringBuilder sb = new StringBuilder();
        int index = 0;
        // With no creator the name part is a single space, so startString is never empty and the
        // white span below always has a range.
        String startString = (userBase != null ? userBase.getNickname() :
                " ") + " " + qustionString;
        if (answerString != null) {
            // The comma goes after every entry but the last, found by comparing index with size -
            // 1: players A, B, C give "@A,@B,@C". A null or empty list leaves sb empty.
            for (AdventurePlayer answer : answerString) {
                sb.append("@").append(answer.getUser().getNickname());
                if (index != answerString.size() - 1) {
                    sb.append(",");
                }
                index++;
            }
        }
        String fullString = startString + gameString;
        SpannableString spannableString = new SpannableString(fullString);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, startString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The gold span starts one past startString's end, which skips the leading space of
        // gameString, and ends at fullString's end. Example: a 10-character startString and
        // 8-character gameString colour indices 11 to 18.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC300")), 1 +
                startString.length(), gameString.length() + startString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.setText(spannableString);
        mTvAnswers.setText(sb);
    }

    @Override
    public int layout() {
        return R.layout.item_roomadventure;
    }

}
