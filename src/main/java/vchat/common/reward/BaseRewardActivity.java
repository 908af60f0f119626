/*
 * Base screen for reward pop-ups built on the activity_gotreward layout, which holds a close
 * button, two titles, an action button with text, a diamond image, a loading icon and a background
 * image. initViews binds all these views and then calls the subclass hook onViewReady. Next it
 * attaches click handlers that finish the screen or call onActionClick. Last, it either spins the
 * background or hides it, depending on shouldShowLoading. Subclasses fill in content through the
 * protected views and may call showLoading or setSecondTitle themselves.
 */
package vchat.common.reward;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;
import vchat.common.base.view.BaseFullTranslucentActivity;

public abstract class BaseRewardActivity extends BaseFullTranslucentActivity {

    AppCompatImageView closeButton;
    protected AppCompatTextView firstTitle, actionText, secondTitle;
    protected AppCompatImageView loadingIcon;
    protected RelativeLayout actionButton;
    protected FaceImageView diamondIcon;
    AppCompatImageView bgImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gotreward;
    }

    /**
     * Decides only whether the background image rotates; the loading icon appears only when a
     * subclass calls showLoading.
     */
    protected abstract boolean shouldShowLoading();

    protected void startBgAnimation() {
        // The rotation comes from the anim_rotate_loop resource, and the linear interpolator keeps
        // the turning speed constant instead of easing in and out.
        Animation rotateAnimator = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_loop);//图片旋转360°
        LinearInterpolator lin=new LinearInterpolator();
        rotateAnimator.setInterpolator(lin);
        bgImage.setAnimation(rotateAnimator);
        bgImage.startAnimation(rotateAnimator);
    }

    protected void showLoading() {
        // Makes the icon visible and sets its image before starting the same rotation that the
        // background uses.
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.setImageResource(R.mipmap.juhua_loading);
        Animation rotateAnimator = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_loop);//图片旋转360°
        LinearInterpolator lin=new LinearInterpolator();
        rotateAnimator.setInterpolator(lin);
        loadingIcon.setAnimation(rotateAnimator);
        loadingIcon.startAnimation(rotateAnimator);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        closeButton = findViewById(R.id.iv_close);
        firstTitle = findViewById(R.id.first_title);
        secondTitle = findViewById(R.id.second_title);
        actionButton = findViewById(R.id.action_btn);
        bgImage = findViewById(R.id.bg);
        actionText = findViewById(R.id.action_text);
        diamondIcon = findViewById(R.id.diamond);
        loadingIcon = findViewById(R.id.loading_icon);

        // Runs after every view field is assigned, so subclasses can use them here, and before any
        // click listener exists.
        onViewReady();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseRewardActivity.this.finish();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick();
            }
        });

        if (shouldShowLoading()) {
            startBgAnimation();
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout.
            bgImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        //  默认跳转方式
        overridePendingTransition(0, -1);
    }

    protected void setSecondTitle(String text) {
        // The second title is shown only once text is set through this method.
        secondTitle.setVisibility(View.VISIBLE);
        secondTitle.setText(text);
    }

    protected abstract void onActionClick();

    protected abstract void onViewReady();

}
