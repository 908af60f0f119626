/*
 * Hosts recommendation tabs whose first tab shows a locally made default category and whose other
 * tabs show server categories, each page receiving its category as a Parcelable argument. Tabs are
 * empty at start; initView asks the presenter to load categories and showTitles appends them as
 * tabs. Tab clicks and swipes are sent to analytics under the tab title.
 */
package vchat.contacts.recommended;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.kevin.core.utils.DensityUtil;

import java.util.HashMap;

import vchat.common.analytics.Analytics;
import vchat.common.entity.RecommendCategory;
import vchat.contacts.recommended.contract.RcmdContract;

public class TagRcmdBaseFragment extends RcmdBaseFragment<RcmdContract.Presenter> implements RcmdContract.View {

    @Override
    protected Class<? extends Fragment> getTabFragmentClass(int pos) {
        // Position 0 uses the page variant with a banner header and grid; every other position
        // uses the plain list page.
        if (pos == 0) {
            return TagRecommend0Fragment.class;
        } else {
            return TagRecommendFragment.class;
        }
    }

    @Override
    protected String[] getTabTitles() {
        return presenter.getTitles();
    }

    @Override
    public void showTitles(String[] titles) {
        addTabs(titles);
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        tabLayout.setPaddingRelative(DensityUtil.dpToPx(getContext(), 16), 0, DensityUtil.dpToPx(getContext(), 10), 0);
        // Called after super.initView so the pager and strip exist by the time showTitles adds
        // tabs.
        presenter.loadCategories();
    }

    @Override
    protected Bundle getTabArguments(int pos) {
        RecommendCategory category;
        if (pos == 0) {
            // The first tab has no server category, so one is made from -100 and the first title.
            category = new RecommendCategory(-100, tabTitles[0]);
        } else {
            // Tab k maps to category k - 1 because tab 0 is the local one; this relies on the
            // presenter storing categories before it calls showTitles.
            category = presenter.getCategories().get(pos - 1);
        }

        Bundle data = new Bundle();
        // The key must match the one TagRecommendFragment reads in initView.
        data.putParcelable("recommended_category", category);
        return data;
    }

    @Override
    protected void onTabClick(int position) {
        super.onTabClick(position);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", tabTitles[position]);
        Analytics.getInstance().trackEventWithParams(tabTitles[position], params);
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", tabTitles[position]);
        Analytics.getInstance().trackSnapEvent(tabTitles[position], params);

    }

    @Override
    protected void updateTabStyles(int position) {
        super.updateTabStyles(position);
    }

    @Override
    protected RcmdContract.Presenter createPresenter() {
        return new RcmdBasePresenter();
    }
}
