/*
 * Activity base with a presenter that puts a subclass content layout below a shared title bar and
 * FaceToolbar. initViews inflates getContentLayoutId into layout_bar_root and sizes the status-bar
 * placeholder. It also routes the toolbar's left click to onBackClick and binds ButterKnife.
 * onCreateActivity only forwards to initContent.
 */
package vchat.common.base.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.basemvp.BasePresenter;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.brinotia.deercommon.utils.StatusBarUtil;

import vchat.common.R;

public abstract class TitleBaseActivity<P extends BasePresenter> extends BaseActivity<P> {
    public View statusBarPlaceholder;
    public FaceToolbar toolbar;

    public abstract void initContent(Bundle savedInstanceState);
    protected abstract int getContentLayoutId();

    @Override
    protected int getLayoutId() {
        return R.layout.common_title_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) findViewById(R.id.layout_bar_root);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so MATCH_PARENT params are applied by hand before the view is
        // attached.
        View contentLayout = inflater.inflate(getContentLayoutId(), null);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(vlp);
        root.addView(contentLayout);
        statusBarPlaceholder = findViewById(R.id.view_location);
        // The shared layout must contain a FaceToolbar with this id, since the left click is
        // attached to it below.
        toolbar = findViewById(R.id.toolbar);
        // 适配透明状态栏
        if (Build.VERSION.SDK_INT != 22) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarPlaceholder.getLayoutParams();
            // The placeholder takes the status bar height from StatusBarUtil, so the toolbar
            // starts below the status bar.
            params.height = StatusBarUtil.getStatusBarHeight(this);
            statusBarPlaceholder.setLayoutParams(params);
        } else {
            // API 22 不显示占位View
            statusBarPlaceholder.setVisibility(View.GONE);
        }
        // Overriding onBackClick changes what the toolbar's left button does. By default it
        // finishes the activity.
        toolbar.setLeftClickListener(v -> {
            onBackClick();
        });

        // Bound after the content layout is attached, so fields for views in the subclass layout
        // are included.
        unbinder = ButterKnife.bind(this);
    }

    public FaceToolbar getToolbar() {
        return toolbar;
    }

    public void onBackClick() {
        finish();
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Subclasses do their setup in initContent. The toolbar and placeholder fields are
        // assigned in initViews, which must have run before initContent uses them.
        initContent(savedInstanceState);
    }
}
