/*
 * A pull-to-refresh header for SmartRefreshLayout, built the same way as the footer in this
 * package. A looping Lottie animation loaded from an asset plays when the refresh animation starts
 * and is cancelled when the refresh finishes. The drag and move callbacks do nothing, so the
 * animation does not follow the pull distance. Only state changes are logged, and the header moves
 * with the content.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.kevin.core.utils.LogUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import vchat.common.R;

public class PullToRefreshHeader extends FrameLayout implements RefreshHeader {
    LottieAnimationView lottieView;

    public PullToRefreshHeader(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PullToRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // No parent is passed, so the root's XML layout params are ignored and addView applies
        // FrameLayout's match-parent defaults.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_pullrefresh_header, null);

        lottieView = contentView.findViewById(R.id.lottie_loading);
        lottieView.setAnimation("pulltorefresh_animation.json");
        // INFINITE keeps the animation looping until onFinish cancels it.
        lottieView.setRepeatCount(LottieDrawable.INFINITE);

        addView(contentView);
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {}

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * The kernel is not kept, so the header never calls back into the layout.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int headerHeight, int maxDragHeight) {}

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {}

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {}

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {
        lottieView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returning 0 asks the layout for no extra delay before the header closes.
        lottieView.cancelAnimation();
        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Logs each transition as the old and new state names separated by a space.
        LogUtil.i("demofresh",oldState + " " + newState);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }


}
