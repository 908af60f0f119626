/*
 * Binds a rock-paper-scissors room message (viewType 4) into a row that shares its layout with the
 * dice row. convert casts the message content to the finger-guessing bean and shows the sender's
 * avatar and nickname followed by a colon. The bean's result picks one of three gesture images.
 * The bean's play-animation flag is used up on the first bind: the animation plays once, then the
 * flag is cleared.
 */
package vchat.faceme.message.room.adapter;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.room.ImFingerGuessingGameBean;
import vchat.common.im.bean.RoomMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.widget.AnimationImageView;

public class RoomGameMoraProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    /**
     * Indexed directly by the result, so 0, 1 and 2 pick the first, second and third image; any
     * other result leaves the gesture URL empty.
     */
    private String[] gestureUrls = new String[]{"https://cdn.example/assets/event/game_scissors.png",
            "https://cdn.example/assets/event/game_rock.png",
            "https://cdn.example/assets/event/game_paper.png"};

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        AppCompatTextView mTvContent = helper.getView(R.id.tv_content);
        FaceImageView mFivAvatar = helper.getView(R.id.user_avatar);
        AnimationImageView gestureImageView = helper.getView(R.id.animation_image_view);
        // Every viewType 4 message must carry this bean type, or the cast throws
        // ClassCastException.
        ImFingerGuessingGameBean sieveBean = (ImFingerGuessingGameBean) item.getMessageContent();
        int sieveNum = sieveBean.getResult();
        mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvContent.setTextColor(Color.parseColor("#80FFFFFF"));
        mFivAvatar.request().placeholder(R.drawable.default_avatar).loadUrl(sieveBean.getFrom_user().getThumbnailAvatar());
        mTvContent.setText(sieveBean.getFrom_user().getNickname() + ":");
        String gestureUrl = "";
        if (sieveNum >= 0 && sieveNum < gestureUrls.length) {
            gestureUrl = gestureUrls[sieveNum];
        }
        if (sieveBean.isPlayAnimation()) {
            String url = "https://cdn.example/assets/event/Finger.svga";
            LogUtil.debug("alex", "svgurl==" + url);
            // The final gesture URL is passed along with the animation so the view can show the
            // outcome once the animation is done.
            gestureImageView.playAnimation(url, gestureUrl);
            // The flag lives on the bean, so a later rebind of the same item, such as after
            // scrolling back, takes the else branch and shows only the still image instead of
            // replaying.
            sieveBean.setPlayAnimation(false);
        } else {
            LogUtil.debug("alex", "imageurl==" + gestureUrl);
            gestureImageView.loadImage(gestureUrl);
        }
    }

    @Override
    public int layout() {
        return R.layout.item_room_game_sieve;
    }
}
