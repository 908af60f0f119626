package com.brinotia.deercommon.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brinotia.deercommon.R;
import com.brinotia.deercommon.basemvp.BasePresenter;

/**
 * An activity that only hosts the fragment createContentFragment() gives.
 */
public abstract class BaseFragmentActivity extends BaseActivity<BasePresenter> {

    protected abstract Fragment createContentFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.deercommon_fragment_activity;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // after a restart the fragment manager has put the old fragment back
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createContentFragment())
                    .commit();
        }
    }
}
