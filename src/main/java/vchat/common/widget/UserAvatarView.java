package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;

/**
 * A user's avatar with the VIP badge in its corner. The badge shows for VIP users (vip other
 * than 0).
 */
public class UserAvatarView extends FrameLayout {
    private final FaceImageView mFaceImageView;
    private final ImageView vipLogo;

    public UserAvatarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_user_avatar_view, this);
        mFaceImageView = findViewById(R.id.avatar_image);
        vipLogo = findViewById(R.id.vip_logo);
    }

    public FaceImageView getmFaceImageView() {
        return mFaceImageView;
    }

    /**
     * Round avatar.
     */
    public void loadAvatar(String url) {
        mFaceImageView.circle().placeholder(R.drawable.default_avatar).load(url);
    }

    public void setUser(UserBase user) {
        loadAvatar(user.getThumbnailAvatar());
        setVipVisible(user.getVip() != 0);
    }

    /**
     * Square avatar with corners of the given radius in pixels.
     */
    public void setUser2(UserBase user, int cornerRadius) {
        mFaceImageView.roundCorners(cornerRadius).placeholder(R.drawable.default_avatar).load(user.getThumbnailAvatar());
        setVipVisible(user.getVip() != 0);
    }

    public void setVipVisible(boolean visible) {
        vipLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Badge size in dp.
     */
    public void setVipLogoSize(int width, int height) {
        ViewGroup.LayoutParams params = vipLogo.getLayoutParams();
        params.width = DensityUtil.dpToPx(getContext(), width);
        params.height = DensityUtil.dpToPx(getContext(), height);
        vipLogo.setLayoutParams(params);
    }

    /**
     * Plays the Lottie animation of this asset over the avatar, looping, until the view goes away.
     */
    public void playCoverAnimation(String animationAsset) {
        LottieAnimationView cover = new LottieAnimationView(getContext());
        cover.setFailureListener(error -> removeView(cover));
        cover.setRepeatCount(LottieDrawable.INFINITE);
        addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cover.setAnimation(animationAsset);
        cover.playAnimation();
    }
}
