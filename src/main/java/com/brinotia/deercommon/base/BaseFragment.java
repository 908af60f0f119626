package com.brinotia.deercommon.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brinotia.deercommon.basemvp.BasePresenter;
import com.brinotia.deercommon.basemvp.IBaseView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base fragment: keeps its context, creates its presenter and attaches itself to it, inflates getLayoutId(), binds
 * the views and runs initView then initViews on the new view.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IBaseView {

    protected P presenter;
    protected Unbinder unbinder;
    protected Context mContext;
    private boolean presenterReady;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    /**
     * Creates the presenter and attaches it once; a fragment that makes its own view may call it
     * again from onCreateView.
     */
    protected void initPresenter() {
        if (!presenterReady) {
            presenterReady = true;
            presenter = createPresenter();
            initPresenters();
        }
    }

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
     * The layout inflated as the fragment's view; 0 gives no view.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        initViews(view);
    }

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
