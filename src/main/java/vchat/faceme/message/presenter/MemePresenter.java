/*
 * Drives the meme screen's two-page pager and its tab row. initPages gives the pager an adapter
 * that builds one item fragment per entry of PAGES and opens the requested page. Page swipes and
 * tab clicks both go through the pager, and each page selection updates the tabs through
 * selectTab. The public methods return early once the view is detached, so after release they do
 * nothing.
 */
package vchat.faceme.message.presenter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.basemvp.BasePresenter;

import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.MemeFragment;
import vchat.faceme.message.view.fragment.MemeGifItemFragment;

/**
 * Builds the meme pages (the "Me" gifs, then the stickers) and switches between them from the
 * bottom tabs; the record tab opens the "Me" gif recorder.
 */
public class MemePresenter extends BasePresenter<MemeFragment> {
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_STICKER = "sticker";
    /**
     * The order matters: index 0 is the gif page and index 1 the sticker page, which matches the
     * fixed indices used in initPages, handleTabClick and selectTab.
     */
    private static final String[] PAGES = {TYPE_GIF, TYPE_STICKER};

    public void initPages(FragmentManager fragmentManager, String type) {
        if (view == null) {
            return;
        }
        ViewPager pager = view.mViewPage;
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                MemeGifItemFragment fragment = new MemeGifItemFragment();
                // A copy is made so that writing the page type changes only this page's arguments
                // and not the host fragment's own bundle, which every page starts from.
                Bundle args = view.getArguments() == null ? new Bundle() : new Bundle(view.getArguments());
                args.putString("vchat.faceme.message.view.fragment", PAGES[position]);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Any type other than TYPE_STICKER, null included, opens the gif page.
        int page = TYPE_STICKER.equals(type) ? 1 : 0;
        pager.setCurrentItem(page);
        // This is called directly because setCurrentItem to the page that is already current, such
        // as 0 on a new pager, does not fire onPageSelected, so the tabs would otherwise stay
        // unset.
        selectTab(page);
    }

    public void handleTabClick(View tab) {
        if (view == null) {
            return;
        }
        if (tab.getId() == R.id.meme_main_tab_gif) {
            view.mViewPage.setCurrentItem(0);
        } else if (tab.getId() == R.id.meme_main_tab_emo) {
            view.mViewPage.setCurrentItem(1);
        } else if (tab.getId() == R.id.meme_main_tab_record) {
            ARouter.getInstance().build("/message/record_me_fragment").navigation();
        }
    }

    private void selectTab(int position) {
        view.mTabGifView.setSelected(position == 0);
        view.mTabGifView.getRootView().findViewById(R.id.meme_main_tab_emo).setSelected(position == 1);
        // The record tab is never shown as selected, because a click on it opens a route instead
        // of a page.
        view.mRecordView.setSelected(false);
    }

    public void release() {
        detachView();
    }
}
