/*
 * A ViewPager of StartFragment pages that decides, gesture by gesture, whether to take a
 * horizontal swipe itself or leave it to the page's content, and reports through ScrollListener
 * whether the current page's start area is visible. HeadViewPagerAdapter records each fragment it
 * instantiates by position. The page-change listener and the touch fallback look up
 * currentFragment in that record, and both touch handlers consult it. Only an adapter passed
 * through the overloaded setAdapter is seen by this lookup.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vchat.common.base.view.StartFragment;

/**
 * @ClassName HeaderViewPager
 * @Description 用于解决内嵌viewpager滑动冲突的情况
 */

@Deprecated
public class HeaderViewPager extends ViewPager {
    /**
     * Fragment of the selected page; stays null until a page is selected or the first touch falls
     * back to page 0.
     */
    private StartFragment currentFragment;
    private HeadViewPagerAdapter adapter;
    /**
     * Raw screen coordinates of the previous event, so the deltas don't shift as the pager itself
     * scrolls.
     */
    private int lastX, lastY;
    private ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Scroller(getContext());
        addPageChangeListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Resets the disallow flag on this view and its ancestors at every event, so a child's
        // earlier request can't keep blocking interception for later gestures.
        requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // The ViewPager's own drag detection gives the starting answer; the checks below can only
        // turn it off.
        boolean intercept = super.onInterceptTouchEvent(ev);
        // 这里要区分是嵌套在外面的viewpager还是嵌套在里面的viewpager
        if (currentFragment != null && currentFragment.isStartEnabled()) {
            intercept = false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                lastX = x;
                lastY = y;
                // Mostly vertical moves go to the child: deltaX 3 and deltaY 10 gives 3 < 10, so
                // intercept becomes false.
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    intercept = false;
                }
                if (scrollListener != null && currentFragment != null) {
                    scrollListener.onScroll(currentFragment.isStartVisible());
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fallback for touches before any page selection: take page 0 from the adapter's record,
        // which is still null if page 0 hasn't been instantiated.
        if (currentFragment == null) {
            if (adapter == null) {
                return super.onTouchEvent(ev);
            }
            currentFragment = adapter.getFragment(0);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollListener != null && currentFragment != null) {
            scrollListener.onScroll(currentFragment.isStartVisible());
        }
        return super.onTouchEvent(ev);
    }

    public void setAdapter(@Nullable HeadViewPagerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    private void addPageChangeListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (scrollListener != null) {
                    scrollListener.onScroll(false);
                }
                // Looked up from the map that instantiateItem fills, not from the adapter's list.
                currentFragment = adapter.getFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static class HeadViewPagerAdapter extends FragmentPagerAdapter {
        private List<StartFragment> fragments;
        /**
         * Filled only in instantiateItem, so getFragment returns null for any position whose
         * fragment hasn't been created or restored yet.
         */
        private Map<Integer, StartFragment> fragmentMap = new HashMap<>();

        protected HeadViewPagerAdapter(FragmentManager fm, List<StartFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public StartFragment getFragment(int position) {
            return fragmentMap.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a fragment restored by the FragmentManager or one made
            // through getItem; recording the returned instance keeps the map pointing at the
            // fragment actually shown.
            StartFragment fragment = (StartFragment) super.instantiateItem(container, position);
            fragmentMap.put(position, fragment);
            return fragment;
        }
    }
}
