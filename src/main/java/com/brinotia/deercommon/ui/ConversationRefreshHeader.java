/*
 * A pull-to-refresh header for SmartRefreshLayout that, while a refresh runs, loops a foreground
 * image sliding across a background image. The refresh layout calls onStartAnimator when
 * refreshing starts, which shows the cover and starts the shared animator. It calls onFinish when
 * refreshing ends, which cancels the animator and hides the cover. The drag, state and colour
 * callbacks are empty, so pulling changes nothing on screen.
 */
package com.brinotia.deercommon.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinotia.deercommon.R;
import com.kevin.core.utils.ViewUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ConversationRefreshHeader extends FrameLayout implements RefreshHeader {

    private ValueAnimator animator;
    private ImageView coverImage;
    private ImageView bgImage;

    /**
     * Only attribute-set constructors exist, so code that builds this header directly must pass
     * attrs, even if it is null.
     */
    public ConversationRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public ConversationRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }


    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }


    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }


    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.MatchLayout;
    }


    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        coverImage.setVisibility(VISIBLE);
        // The animator is built once, on the first refresh. The travel distance comes from the two
        // image widths at that moment and is never recomputed. For example, a 300px background and
        // a 100px cover slide the cover from 0 to 200px every 400 ms.
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, ViewUtils.getViewWidth(bgImage) - ViewUtils.getViewWidth(coverImage)); // 前景图横向移动的距离
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    coverImage.setTranslationX(value);
                }
            });
            animator.setDuration(400);
            // Repeats until cancelled, so onFinish must run to stop it.
            animator.setRepeatCount(ValueAnimator.INFINITE); // 无限重复播放
            animator.setRepeatMode(ValueAnimator.RESTART); // 这里设置动画结束方式为重头开始,
        }
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        coverImage.setTranslationX(0);
        coverImage.setVisibility(INVISIBLE);

        return 200;
    }
    /**
     * The layout is inflated with no parent, so its root's XML layout parameters are dropped and
     * addView gives it this FrameLayout's default parameters. Both image fields are set here,
     * before any animator callback reads them.
     */
    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, null);
        bgImage =  view.findViewById(R.id.iv_bg);
        coverImage =  view.findViewById(R.id.iv_cover);
        addView(view);

    }

}
