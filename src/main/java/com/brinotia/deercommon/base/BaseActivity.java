package com.brinotia.deercommon.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brinotia.deercommon.basemvp.BasePresenter;
import com.brinotia.deercommon.basemvp.IBaseView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base activity: creates its presenter and attaches itself to it, sets the layout from
 * getLayoutId(), colours the status bar and window, then runs the init hooks in order:
 * initViews (binds the views), initView, initData, onCreateActivity and onCreate2.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements IBaseView {

    protected P presenter;
    protected Unbinder unbinder;
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        presenter = createPresenter();
        initPresenters();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        int statusBarColor = getStatusBarColor();
        if (statusBarColor != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
        }
        int backgroundColor = getBackgroundColorRes();
        if (backgroundColor != 0) {
            getWindow().setBackgroundDrawableResource(backgroundColor);
        }
        if (layoutId != 0) {
            onContentViewSet();
        }
    }

    /**
     * The presenter of this screen, or null for none.
     */
    @Nullable
    protected P createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected void initPresenters() {
        if (presenter != null) {
            presenter.setView(this);
        }
    }

    /**
     * The layout set in onCreate; 0 sets none.
     */
    protected int getLayoutId() {
        return getContentLayoutId();
    }

    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * Colour resource of the status bar; 0 leaves it as the theme has it.
     */
    protected int getStatusBarColor() {
        return getStatusBarColorRes();
    }

    protected int getStatusBarColorRes() {
        return getTitleBarColor();
    }

    protected int getTitleBarColor() {
        return 0;
    }

    /**
     * Colour resource of the window background; 0 leaves it as the theme has it.
     */
    protected int getBackgroundColorRes() {
        return 0;
    }

    /**
     * Runs once the layout is set.
     */
    protected void onContentViewSet() {
        initViews(savedInstanceState);
        initView(savedInstanceState);
        initData(savedInstanceState);
        onCreateActivity(savedInstanceState);
        onCreate2(savedInstanceState);
    }

    protected void initViews(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this);
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void onCreateActivity(Bundle savedInstanceState) {
    }

    protected void onCreate2(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
