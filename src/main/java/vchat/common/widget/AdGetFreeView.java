/*
 * A compound button view that inflates its own layout and exposes setters for a title, a
 * background, a count badge and a video icon. startLoading and stopLoading swap the video icon for
 * a spinning loading icon and back. The view fields are filled once in initView during
 * construction, and every other method depends on them.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import vchat.common.R;

public class AdGetFreeView extends LinearLayout {
    /**
     * These are looked up once in initView, and each setter uses them without a null check, so the
     * inflated layout must contain all five ids.
     */
    ImageView videoIcon;//观看视频图标
    TextView leftCountView;//剩余数量
    TextView titleView;//标题
    LinearLayout bgLayout;//整体背景
    ImageView loadingIcon;//加载图标

    public AdGetFreeView(Context context) {
        this(context, null);
    }

    public AdGetFreeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AdGetFreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view, so the lookups below search its own subtree.
        View root = (View) LayoutInflater.from(context).inflate(R.layout.view_getfree, this);
        titleView = root.findViewById(R.id.title);
        bgLayout = root.findViewById(R.id.bg_layout);
        leftCountView = root.findViewById(R.id.left_cuont);
        videoIcon = root.findViewById(R.id.video_icon);
        loadingIcon = root.findViewById(R.id.loading_icon);
    }

    public void startLoading() {
        videoIcon.setVisibility(GONE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.setVisibility(VISIBLE);
        // A new Animation is loaded on each call, and the linear interpolator keeps the rotation
        // speed constant instead of easing at each loop.
        Animation mRotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_loop);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(mRotateAnim);
        loadingIcon.startAnimation(mRotateAnim);
    }

    public TextView getTitle() {
        return titleView;
    }

    public void setBg(@DrawableRes int resId) {
        bgLayout.setBackgroundResource(resId);
    }

    /**
     * Zero hides the badge instead of showing "0"; any other value, negatives included, is shown
     * as decimal text, so 3 shows "3".
     */
    public void setLeftCount(int n) {
        if (n == 0) {
            leftCountView.setVisibility(GONE);
        } else {
            leftCountView.setVisibility(VISIBLE);
            leftCountView.setText("" + n);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleSize(int size) {
        // The size is taken in dp, so 14 gives 14dp whatever the user's font scale is.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setVideoIconVisible(boolean visible) {
        videoIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void stopLoading() {
        loadingIcon.setVisibility(GONE);
        videoIcon.setVisibility(VISIBLE);
        // Stops the rotation that startLoading began; hiding the icon alone would leave the
        // animation attached.
        loadingIcon.clearAnimation();
    }

    /**
     * Only top and bottom padding are set from the arguments; start and end padding of the
     * background are forced to 0, so any horizontal padding from the layout is replaced.
     */
    public void setVerticalPadding(int start, int end) {
        LinearLayout bgLayout = this.bgLayout;
        int left = 0;
        int top = start;
        int right = 0;
        int bottom = end;
        bgLayout.setPaddingRelative(left, top, right, bottom);
    }
}
