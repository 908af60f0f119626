/*
 * Turns a tappable image into a gift "combo" button. A tap notifies the combo listener, restarts a
 * rotation animation on the image and vibrates briefly. When the rotation ends, the separate
 * animation-end listener is notified. All three constructors chain into the three-argument one,
 * which calls init once to inflate the layout, wire the tap handler and load the animation. Either
 * listener can be replaced at any time, and a null listener is simply skipped.
 */
package vchat.faceme.message.widget.room;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.kevin.core.utils.LogUtil;

import vchat.faceme.message.R;

public class RoomGiftComboView extends FrameLayout {

    public RoomGiftComboView(@NonNull Context context) {
        this(context, null);

    }

    /**
     * Loaded once in init and reused on every tap; its end callback is the only place
     * animationListener is fired.
     */
    private Animation rotateAnimation;

    private AppCompatImageView comboImage;

    private OnClickListener clickListener;

    private void init() {
        View itemView = inflate(getContext(), R.layout.view_room_combe_layout, this);
        comboImage = itemView.findViewById(R.id.iv_combe);

        // Captured by the click lambda, so each tap vibrates for 100 ms, after the combo callback
        // and the animation start.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        comboImage.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onComboClick();
            }
            playAnimation();
            vibrator.vibrate(100);
        });
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_count);
        // Replaces whatever interpolator the animation resource declares, so the spin runs at a
        // constant speed.
        LinearInterpolator interpolator1 = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator1);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires whenever the rotation ends, whether it was started by a tap or by an
                // external playAnimation call.
                LogUtil.log("wenbo", "动画结束了");
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    private AnimationListener animationListener;

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * The parameter is the nested OnClickListener, not View.OnClickListener, so this overloads
     * rather than overrides the platform method: it only stores the combo callback that the
     * image's tap handler calls.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public RoomGiftComboView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoomGiftComboView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Lets callers spin the image without a tap; the end listener still fires when it finishes.
     */
    public void playAnimation() {
        if (rotateAnimation != null) {
            comboImage.startAnimation(rotateAnimation);
        }
    }

    public interface OnClickListener {
        void onComboClick();
    }

    public interface AnimationListener {

        void onAnimationEnd();
    }
}
