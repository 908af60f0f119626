/*
 * Deprecated activity base that puts a subclass content layout under a shared title bar from
 * common_title_activity. onCreateActivity inflates getContentLayoutId into layout_bar_root and
 * sizes the status-bar placeholder. It then wires the left and right title areas to onLeftClick
 * and onRightClick, binds ButterKnife and finally calls onInitViews.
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

import vchat.common.R;
import vchat.common.util.DisplayUtil;

/**
 * 带标题的基类
 */
@Deprecated
public abstract class BaseTitleActivty extends BaseActivity {
    public abstract void onInitViews();

    public abstract int getContentLayoutId();

    public View statusBarPlaceholder;


    @Override
    protected int getLayoutId() {
        return R.layout.common_title_activity;
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreateActivity(Bundle savedInstanceState) {
        LinearLayout root = findViewById(R.id.layout_bar_root);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so MATCH_PARENT params are set by hand before the view is added
        // to the root.
        View contentLayout = inflater.inflate(getContentLayoutId(), null);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(vlp);
        root.addView(contentLayout);
        statusBarPlaceholder = findViewById(R.id.view_location);
        // 适配透明状态栏
        if (Build.VERSION.SDK_INT != 22) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarPlaceholder.getLayoutParams();
            // The placeholder takes the status bar height reported by DisplayUtil, pushing the
            // title bar below the status bar.
            params.height = DisplayUtil.getStatusHeight(this);
            statusBarPlaceholder.setLayoutParams(params);
        } else {
            // API 22 不显示占位View
            statusBarPlaceholder.setVisibility(View.GONE);
        }
        findViewById(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClick();
            }
        });
        findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClick();
            }
        });
        // Binding runs after the content layout is added, so ButterKnife also finds views from the
        // subclass layout. onInitViews comes last and can use the bound fields.
        unbinder = ButterKnife.bind(this);
        onInitViews();
    }

    @Override
    public void setTitleColor(int color) {
    }

    public void onLeftClick() {
        // By default the left title area closes the activity.
        finish();
    }

    /**
     * By default the right title area does nothing. Subclasses override this to react.
     */
    public void onRightClick() {

    }
}
