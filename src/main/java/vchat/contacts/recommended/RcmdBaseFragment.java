/*
 * Builds a pager of child fragments under a styled tab strip, where subclasses supply the titles,
 * the fragment class and optional arguments for each position. initView fills a pager item creator
 * from getTabTitles, wraps it in an adapter, installs a custom tab view and listeners, then binds
 * pager and strip; addTabs later appends titles and items and rebinds. tabTitles is shared state:
 * its index is the tab position read by the tab view provider, updateTabStyles and subclass hooks.
 * Tab clicks go to onTabClick and swipes to onTabSelected, and tabClick keeps a clicked change
 * from being reported twice.
 */
package vchat.contacts.recommended;

import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.TabChildFragment;
import vchat.common.widget.FragmentPagerAdapterCompat;
import vchat.common.widget.rtlviewpager.RtlViewPager;
import vchat.contacts.R;

public abstract class RcmdBaseFragment<P extends ForegroundPresenter<?>> extends TabChildFragment<P> {
    protected RtlViewPager viewPager;
    protected SmartTabLayout tabLayout;
    /**
     * Built once in initView from the creator's item list; addTabs reuses this same adapter rather
     * than making a new one.
     */
    FragmentPagerAdapterCompat pagerAdapter;
    /**
     * Kept after initView so addTabs can append items to the same creator.
     */
    FragmentPagerItems.Creator pagerItemsCreator;
    /**
     * Titles by tab position; null when getTabTitles returns null, in which case no tabs exist
     * until addTabs is called.
     */
    String[] tabTitles;
    // set while a page change comes from a tab click, so it is not reported again as a selection
    private Integer tabClick = null;

    @Override
    protected void initView(View parent) {
        viewPager = parent.findViewById(R.id.viewpager);
        tabLayout = parent.findViewById(R.id.viewpagertab);
        pagerItemsCreator = FragmentPagerItems.with(getContext());
        tabTitles = getTabTitles();
        if (tabTitles != null) {
            int i = 0;
            for (String title : tabTitles) {
                // getTabArguments is called for every position, and a second time when it is
                // non-null; i advances with the title so class and arguments are asked for the
                // same position.
                if (getTabArguments(i) != null)
                    pagerItemsCreator.add(title, getTabFragmentClass(i), getTabArguments(i));
                else
                    pagerItemsCreator.add(title, getTabFragmentClass(i));

                i++;
            }
        }

        pagerAdapter = new FragmentPagerAdapterCompat(getChildFragmentManager(), pagerItemsCreator.create());

        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @NonNull
            @Override
            public View createTabView(@NonNull ViewGroup container, final int position, @NonNull PagerAdapter adapter1) {
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_rcmdtab, container, false);
                AppCompatTextView textView = (AppCompatTextView) tabView.findViewById(R.id.tabText);
                textView.setText(tabTitles[position]);
                if (position == 0) {
                    textView.setTextColor(0xFF212121);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    TextPaint paint = textView.getPaint();
                    paint.setFakeBoldText(true);
                } else {
                    textView.setTextColor(0xFF666666);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }

                return tabView;
            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Clicking the tab already shown does nothing, so tabClick is set only when a page
                // change will follow and consume it.
                if (viewPager.getCurrentItem() != position) {
                    tabClick = position;
                    onTabClick(position);
                }
            }
        });
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Styles are refreshed on every selection, clicked or swiped; only the reporting
                // hook is skipped for clicks.
                updateTabStyles(position);
                // A clicked change was already reported through onTabClick, so the flag is cleared
                // here and onTabSelected is left for swipes.
                if (tabClick != null) {
                    tabClick = null;
                } else {
                    onTabSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is set on the pager before the strip is bound, so the strip can build its
        // tabs from it.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_baserecommend;
    }

    protected abstract String[] getTabTitles();

    protected Bundle getTabArguments(int pos) {
        return null;
    }

    protected abstract Class<? extends Fragment> getTabFragmentClass(int pos);

    protected void onTabClick(int position) {

    }

    protected void onTabSelected(int position) {

    }

    /**
     * Restyles each tab: the selected position dark, 24dip and bold, every other one grey, 16dip
     * and not bold. Positions whose view getTabAt returns as null are skipped.
     */
    protected void updateTabStyles(int position) {
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            AppCompatTextView textView = (AppCompatTextView) tabLayout.getTabAt(i);
            if (textView != null) {
                if (i == position) {
                    textView.setTextColor(0xFF212121);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    TextPaint paint = textView.getPaint();
                    paint.setFakeBoldText(true);
                } else {
                    textView.setTextColor(0xFF666666);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    TextPaint paint = textView.getPaint();
                    paint.setFakeBoldText(false);
                }
            }
        }
    }

    /**
     * Appends titles after the current ones, adds a pager item for each, then rebinds pager and
     * strip so tabs are rebuilt; titles must not be null. Example: with one tab and three new
     * titles, newTitles has length 4 and positions 1 to 3 go to getTabFragmentClass and
     * getTabArguments.
     */
    protected void addTabs(String[] titles) {
        int oriCount = tabTitles != null ? tabTitles.length : 0;
        String[] newTitles = new String[oriCount + titles.length];
        for (int i = 0; i < newTitles.length; i++) {
            if (i < oriCount) {
                newTitles[i] = tabTitles[i];
            } else {
                newTitles[i] = titles[i - oriCount];
            }
        }

        // tabTitles is replaced before the items are added, so a subclass's getTabArguments can
        // already read the new titles by position.
        tabTitles = newTitles;

        int i = oriCount;
        for (String title : titles) {
            if (getTabArguments(i) != null)
                pagerItemsCreator.add(title, getTabFragmentClass(i), getTabArguments(i));
            else
                pagerItemsCreator.add(title, getTabFragmentClass(i));
            i++;
        }

        // Reassigning the adapter and rebinding the strip makes both rebuild from the adapter,
        // creating tabs for the appended titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }
}
