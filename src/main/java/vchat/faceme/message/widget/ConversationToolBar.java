/*
 * Inflates a conversation title bar into this frame and exposes its child views through getters
 * that look each one up by id on every call, so no child reference is cached. All three
 * constructors lead to initView, which inflates the layout and puts the back arrow on the left
 * image. The right-side image setters reveal the right container and the chosen image together.
 * showVideoCost fills a cost row from a coin amount and a coin-per-dollar rate.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import java.math.BigDecimal;

import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.faceme.message.R;

public class ConversationToolBar extends FrameLayout {
    public ConversationToolBar(@NonNull Context context) {
        this(context, null);
    }

    public ConversationToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationToolBar(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Protected and called from the constructor, so an override in a subclass runs before that
     * subclass's own field initialisers.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.conversation_toolbar, this);
        setLeftImage(R.mipmap.topbar_back_black);
    }

    /**
     * Each getter runs findViewById against the inflated layout, and the cast throws
     * ClassCastException if the view under that id is of another type.
     */
    public FaceImageView getLeftImage() {
        return ((FaceImageView) findViewById(R.id.left_image));
    }

    public TextView getLeftSecondTitle() {
        return ((TextView) findViewById(R.id.tv_secondlefttitle));
    }

    public FaceImageView getLeftTipImage() {
        return ((FaceImageView) findViewById(R.id.left_tipimage));
    }

    public UserNameView getLeftTitle() {
        return ((UserNameView) findViewById(R.id.tv_left));
    }

    public UserAvatarView getLeftTitleImage() {
        return ((UserAvatarView) findViewById(R.id.tv_left_img));
    }

    public ImageView getRightDotImage() {
        return ((ImageView) findViewById(R.id.right_image1_red_dot));
    }

    public AppCompatImageView getRightImage1() {
        return ((AppCompatImageView) findViewById(R.id.right_image_1));
    }

    public AppCompatImageView getRightImage2() {
        return ((AppCompatImageView) findViewById(R.id.right_image_2));
    }

    public View getRightLayout() {
        return findViewById(R.id.layout_right);
    }

    public TextView getRightText() {
        return ((TextView) findViewById(R.id.right_text));
    }

    public View getRootLayout() {
        return findViewById(R.id.layout_bar);
    }

    /**
     * Plays the named animation asset over the avatar that sits beside the left title.
     */
    public void playInRoomAnimation() {
        getLeftTitleImage().playCoverAnimation("inroom_animation.json");
    }

    /**
     * Targets the same view that getLeftImage returns, and returns this so calls can be chained.
     */
    public ConversationToolBar setLeftClickListener(View.OnClickListener listener) {
        findViewById(R.id.left_image).setOnClickListener(listener);
        return this;
    }

    public void setLeftImage(int resId) {
        getLeftImage().setImageResource(resId);
    }

    /**
     * The shared right container is made visible as well as the image, since the image cannot show
     * while its parent is hidden; the second image is left as it was.
     */
    public void setRightImage1(int resId) {
        getRightLayout().setVisibility(View.VISIBLE);
        getRightImage1().setVisibility(View.VISIBLE);
        getRightImage1().setImageResource(resId);
    }

    public void setRightImage2(int resId) {
        getRightLayout().setVisibility(View.VISIBLE);
        getRightImage2().setVisibility(View.VISIBLE);
        getRightImage2().setImageResource(resId);
    }

    /**
     * When callId is zero or negative nothing changes, so a cost row shown earlier keeps its old
     * state. Otherwise callId is shown as the amount, and callId divided by the rate as dollars.
     */
    public void showVideoCost(long callId, int videocallcoinrate) {
        if (callId > 0) {
            findViewById(R.id.user_cost_layout).setVisibility(View.VISIBLE);
            // A zero rate hides the cost row and returns before the division. BigDecimal division
            // by zero would throw.
            if (videocallcoinrate == 0) {
                findViewById(R.id.user_cost_layout).setVisibility(View.GONE);
                return;
            }
            TextView tv_video_cost = (TextView) findViewById(R.id.video_cost);
            TextView tv_video_cost_dollars = (TextView) findViewById(R.id.video_cost_dollars);
            tv_video_cost.setText(String.valueOf(callId));
            // ROUND_UP rounds away from zero at the second decimal. For example, 100 / 3 = 33.333…
            // becomes 33.34, and 150 / 100 = 1.50 becomes the double 1.5, which String.valueOf
            // prints as "1.5".
            double dollars = BigDecimal.valueOf(callId)
                    .divide(BigDecimal.valueOf(videocallcoinrate), 2, BigDecimal.ROUND_UP).doubleValue();

            tv_video_cost_dollars.setVisibility(View.VISIBLE);
            // The dollar text is the single argument of the video_cost_dollars format string,
            // which is read through KlCore.getContext() rather than this view's context.
            tv_video_cost_dollars
                    .setText(String.format(KlCore.getContext().getString(R.string.video_cost_dollars),
                            String.valueOf(dollars)));
        }
    }
}
