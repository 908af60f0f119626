/*
 * Renders one voice-room seat and plays gift animations over it. setSeatInfo chooses one of three
 * looks: status 0 shows the lock image, a missing user or user id 0 shows the empty-seat image,
 * and otherwise the occupant's name, avatar, mic state and speaking animation are shown. Locked
 * and empty seats are labelled with seatPosition, so setPosition has to be called before
 * setSeatInfo. playGiftAnimation works independently: it loads and plays an SVGA animation in
 * giftView, then shows an optional result image for five seconds. The Lottie speaking animation
 * loops until stopVoiceAnimation hides and cancels it.
 */
package vchat.faceme.message.widget.room;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RoomUser;
import vchat.common.util.SVGALoader;
import vchat.common.voice.SeatInfo;
import vchat.faceme.message.R;

public class RoomSeatView extends FrameLayout {

    FaceImageView seatPhoto;

    AppCompatImageView microLogo;

    AppCompatTextView seatName;

    LottieAnimationView voiceAnimation;

    SVGAImageView giftView;

    LinearLayout coinLayout;

    /**
     * 1-based seat number shown as the label of locked and empty seats; SeatPanelView sets it to
     * the adapter position plus one.
     */
    int seatPosition;

    FaceImageView animationImage;


    public RoomSeatView(@NonNull Context context) {
        this(context, null);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_roomseat, this);

        seatPhoto =  view.findViewById(R.id.seat_photo);

        microLogo = view.findViewById(R.id.micro_logo);

        seatName = view.findViewById(R.id.seat_name);

        giftView = view.findViewById(R.id.gift_view);

        animationImage = view.findViewById(R.id.animation_img);

        voiceAnimation = view.findViewById(R.id.animation_view);

        voiceAnimation.setAnimation("voice_speak_animation.json");
        // INFINITE keeps the speaking animation looping until stopVoiceAnimation cancels it.
        voiceAnimation.setRepeatCount(ValueAnimator.INFINITE);

        coinLayout = view.findViewById(R.id.coin_layout);
        AppCompatTextView seatCoin = view.findViewById(R.id.seat_coin);

    }


    /**
     * url is the SVGA animation source and imageUrl an optional result image. The image is loaded
     * right away but only made visible once the SVGA playback finishes, and an empty imageUrl
     * skips it entirely.
     */
    public void playGiftAnimation(String url,String imageUrl) {
        LogUtil.log("wenbo_","url=="+url+"---img_url=="+imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            animationImage.load(imageUrl);
        }

        // onError is empty, so a failed load leaves giftView as it was and the result image is
        // never shown.
        SVGALoader.loadFromUrl(giftView, url, 1, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                giftView.setVideoItem(videoItem);
                giftView.startAnimation();

                // Set on every successful load, replacing the callback from any earlier gift on
                // this seat.
                giftView.setCallback(new SVGACallback() {
                    @Override
                    public void onStep(int currentFrame, double percentage) {

                    }

                    @Override
                    public void onFinished() {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            animationImage.setVisibility(View.VISIBLE);
                            // Each finished playback posts its own hide, so the result image
                            // disappears 5000 ms after it appears.
                            animationImage.postDelayed(() -> {
                                animationImage.setVisibility(View.GONE);
                            }, 5000);
                        }
                    }

                    @Override
                    public void onRepeat() {

                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    public void startVoiceAnimation() {
        // setSeatInfo runs on every rebind, so this guard keeps a still-speaking user's loop from
        // restarting each refresh.
        if (!voiceAnimation.isAnimating()) {
            voiceAnimation.setVisibility(VISIBLE);
            voiceAnimation.playAnimation();
        }
    }

    public void stopVoiceAnimation() {
        voiceAnimation.setVisibility(GONE);
        voiceAnimation.cancelAnimation();
    }

    public void setPosition(int position) {
        this.seatPosition = position;
    }

    public void setSeatInfo(SeatInfo seatInfo) {
        if (seatInfo != null) {
            // The coin area is hidden for every non-null seat; a null seatInfo leaves the whole
            // view unchanged.
            coinLayout.setVisibility(GONE);

            if (seatInfo.getStatus() == 0) {

                seatName.setText(String.valueOf(seatPosition));
                // ARGB 0x80ffffff is white at about half opacity, dimmer than the 0xcdffffff used
                // for occupied seats.
                seatName.setTextColor(0x80ffffff);

                seatPhoto.reset().loadResource(R.mipmap.seat_lock);
                microLogo.setVisibility(GONE);
                stopVoiceAnimation();

            } else {
                //有人座位
                RoomUser user = seatInfo.getUser();
                // A user id of 0 is treated the same as no user, so the seat renders as empty.
                if (user == null||user.getUserId()==0) {
                    stopVoiceAnimation();
                    seatName.setTextColor(0x80ffffff);
                    seatName.setText(String.valueOf(seatPosition));
                    seatPhoto.reset().loadResource(R.mipmap.seat_empty);
                    microLogo.setVisibility(GONE);
                } else {
                    seatName.setText(user.getNickname());
                    seatName.setTextColor(0xcdffffff);
                    seatPhoto.placeholder(R.drawable.default_avatar).border(0xffffff, 4).
                            load(user.getThumbnailAvatar());
                    microLogo.setVisibility(VISIBLE);
                    // Only isOpen == 1 shows the mic-on icon; any other value shows mic-off.
                    if (seatInfo.getIsOpen() == 1) {
                        microLogo.setImageResource(R.mipmap.seat_micro_on);
                    } else {
                        microLogo.setImageResource(R.mipmap.seat_micro_off);
                    }
                    // Voice state follows the user's speaking flag on every bind, starting or
                    // stopping the loop to match.
                    if (user.isSpeaking()) {
                        startVoiceAnimation();
                    } else {
                        stopVoiceAnimation();
                    }

                }
            }


        }
    }

    public RoomSeatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoomSeatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
