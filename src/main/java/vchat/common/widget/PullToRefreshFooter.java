/*
 * A load-more footer for SmartRefreshLayout that shows a looping Lottie animation. At construction
 * the animation is loaded from an asset and set to repeat forever. It plays when the layout starts
 * its loading animation and is cancelled when loading finishes. The other callbacks only log or do
 * nothing, and the Translate spinner style makes the footer move with the content.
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
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import vchat.common.R;

public class PullToRefreshFooter extends FrameLayout implements RefreshFooter {
    LottieAnimationView lottieView;

    public PullToRefreshFooter(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PullToRefreshFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root's XML layout params are dropped and addView gives
        // it FrameLayout's default match-parent params.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_pullrefresh_header, null);

        lottieView = contentView.findViewById(R.id.lottie_loading);
        // Loads the animation JSON from the app's assets. It only plays once onStartAnimator is
        // called.
        lottieView.setAnimation("pulltorefresh_animation.json");
        lottieView.setRepeatCount(LottieDrawable.INFINITE);

        addView(contentView);
    }

    /**
     * Log-only; the kernel is not kept, so the footer never calls back into the layout.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        LogUtil.d("demo_refreshheader", "onInitialized");
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        LogUtil.d("demo_refreshheader","onMoving");
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        LogUtil.d("demo_refreshheader","onReleased");
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        LogUtil.d("demo_refreshheader","start animator");
        lottieView.playAnimation();
    }

    /**
     * Stops the loop and returns 0, so the layout adds no extra delay before closing the footer.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        LogUtil.d("demo_refreshheader","finish animator");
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
        LogUtil.d("demo_refreshheader","onStateChanged");
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * Returns false, telling the layout that this footer does not handle the no-more-data state.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
    @Override
    public void onHorizontalDrag(float percent, int offset, int bottomHeight){

    }
}
