/*
 * Delays a fragment's one-time load until three conditions hold together: its activity exists,
 * setUserVisibleHint marked it visible, and its parent fragment, if any, is a visible
 * LazyLoadFragment. onActivityCreated and setUserVisibleHint each record their flag and call
 * tryLazyLoad. After a load, isLoaded keeps onLazyLoad from running again on this instance. The
 * load then offers visible child fragments their turn, since they were held back while this parent
 * was hidden.
 */
package vchat.common.base.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brinotia.deercommon.base.BaseFragment;
import com.brinotia.deercommon.basemvp.BasePresenter;

import java.util.List;

public abstract class LazyLoadFragment<T extends BasePresenter> extends BaseFragment<T> {

    protected void onLazyLoad() {

    }

    private boolean isCreated;

    private boolean isVisibleToUser;

    private boolean isLoaded;

    private void dispatchLazyLoadToChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof LazyLoadFragment) {
                LazyLoadFragment lazyLoadFragment = (LazyLoadFragment) fragment;
                if (lazyLoadFragment.isVisibleToUser) {
                    lazyLoadFragment.tryLazyLoad();
                }
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parentFragment = getParentFragment();
        // A parent that is not a LazyLoadFragment counts as hidden, so child fragments under such
        // a parent never load.
        return null == parentFragment ||
                parentFragment instanceof LazyLoadFragment && ((LazyLoadFragment) parentFragment).isVisibleToUser;
    }

    public void tryLazyLoad() {
        if (isCreated && isVisibleToUser && isParentVisible() && !isLoaded) {
            // isLoaded is set only after onLazyLoad returns. If onLazyLoad throws, the flag stays
            // false and a later trigger tries again.
            onLazyLoad();
            isLoaded = true;
            dispatchLazyLoadToChildren();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        tryLazyLoad();
    }
}
