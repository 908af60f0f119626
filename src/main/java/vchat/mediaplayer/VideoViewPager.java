/*
 * Supplies the media viewer's pager with fragments taken from the list it is given, without
 * creating any itself.
 */
package vchat.mediaplayer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import vchat.common.base.view.BaseFragmentOlder;

/**
 * The media viewer's pages: one fragment per image or video, in the order given.
 */
public class VideoViewPager extends FragmentPagerAdapter {
    private final List<BaseFragmentOlder> fragments;

    public VideoViewPager(FragmentManager fm, List<BaseFragmentOlder> fragments) {
        // With this mode, only the page on screen is resumed; the pages beside it stay at most
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count is read from the list on each call rather than stored.
        return fragments.size();
    }
}
