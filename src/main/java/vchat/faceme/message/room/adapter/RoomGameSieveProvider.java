/*
 * Binds a dice room message (viewType 3) into the same row layout the rock-paper-scissors provider
 * uses. convert casts the content to the dice bean, shows the sender's avatar and bare nickname,
 * and maps the rolled result to one of six face images. When the bean asks for animation, the roll
 * animation plays with the face image passed along. The flag is then cleared so that later binds
 * load only the still face.
 */
package vchat.faceme.message.room.adapter;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.room.ImDiceGameBean;
import vchat.common.im.bean.RoomMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.widget.AnimationImageView;

public class RoomGameSieveProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    /**
     * Zero-based faces: result 0 shows the first image and 5 the sixth. A result of 6 or any
     * negative value fails the range check and leaves the URL empty.
     */
    private String[] diceUrls = new String[]{"https://cdn.example/assets/shaizi/number1.png",
            "https://cdn.example/assets/shaizi/number2.png",
            "https://cdn.example/assets/shaizi/number3.png",
            "https://cdn.example/assets/shaizi/number4.png",
            "https://cdn.example/assets/shaizi/number5.png",
            "https://cdn.example/assets/shaizi/number6.png"};

    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        AppCompatTextView mTvContent = helper.getView(R.id.tv_content);
        AnimationImageView diceImageView = helper.getView(R.id.animation_image_view);
        FaceImageView mFivAvatar = helper.getView(R.id.user_avatar);
        // Every viewType 3 message must carry a dice bean, or this cast throws ClassCastException.
        ImDiceGameBean sieveBean = (ImDiceGameBean) item.getMessageContent();
        // Typeface and colour are set again on each bind so that a recycled row never keeps
        // another style.
        mTvContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvContent.setTextColor(Color.parseColor("#80FFFFFF"));
        mFivAvatar.request().placeholder(R.drawable.default_avatar).loadUrl(sieveBean.getFrom_user().getThumbnailAvatar());
        mTvContent.setText(sieveBean.getFrom_user().getNickname());
        int sieveNum = sieveBean.getResult();
        String diceUrl = "";
        if (sieveNum >= 0 && sieveNum < diceUrls.length) {
            diceUrl = diceUrls[sieveNum];
        }
        if (sieveBean.isPlayAnimation()) {
            String url = "https://cdn.example/assets/shaizi/animation.svga";
            LogUtil.debug("alex", "svgurl==" + url);
            // The face URL goes along with the animation so the view can settle on the rolled
            // face.
            diceImageView.playAnimation(url, diceUrl);
            // Because the flag is cleared on the bean, only the first bind of this message
            // animates; rebinds fall to the else branch.
            sieveBean.setPlayAnimation(false);
        } else {
            LogUtil.debug("alex", "imageurl==" + diceUrl);
            diceImageView.loadImage(diceUrl);
        }
    }

    @Override
    public int layout() {
        return R.layout.item_room_game_sieve;
    }
}
