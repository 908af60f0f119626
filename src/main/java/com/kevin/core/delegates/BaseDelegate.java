/*
 * Base fragment that builds its root view from the subclass's getContentView result, inflating it
 * when it is an Integer layout id and casting it to View otherwise. The view is bound with
 * ButterKnife, passed to initViews, and then wrapped by attachToSwipeBack; onDestroyView releases
 * the binding.
 */
package com.kevin.core.delegates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public abstract class BaseDelegate extends SwipeBackFragment {

    /**
     * Binding made by the latest onCreateView; it stays null when the content view was null, and
     * onDestroyView checks for that.
     */
    private Unbinder unbinder = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;

        if (getContentView() instanceof Integer) {
            contentView = inflater.inflate((Integer) getContentView(), container, false);
        } else {
            contentView = (View) getContentView();
        }

        if (contentView != null) {
            unbinder = ButterKnife.bind(this, contentView);
            initViews(savedInstanceState, contentView);
        }

        return attachToSwipeBack(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so that a later onDestroyView with no new binding skips the unbind.
            unbinder = null;
        }
    }

    /**
     * 代替 onCreateView
     */
    public abstract void initViews(@Nullable Bundle savedInstanceState, View rootView);

    /**
     * 获得跟布局，view or layout xml
     *
     * @return view or res layout
     */
    public abstract Object getContentView();
}
