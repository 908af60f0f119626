/*
 * Drives TagRcmdBaseFragment, a tab pager whose child fragments are the recommend pages, against
 * the backend. Tests log users in, show the fragment through HomeListsTest.show, and poll the
 * pager's adapter and child fragments. AnsweredTab swaps in a presenter that keeps the category
 * request, so a test can complete it with a chosen response.
 */
package vchat.contacts.recommended;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kevin.core.http.net.RestClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.RecommendCategoryResponse;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;
import vchat.contacts.main.HomeListsTest;
import vchat.contacts.recommended.contract.RcmdContract;
import vchat.contacts.widget.BannerView;

/**
 * The Recommend tab against the backend stand-in: the tag categories from the server join the
 * first page as tabs (one Recommend tab), and the first page lists recommended users under the
 * config's banner, which opens its web page; an answer without a category list still gives the
 * Recommend tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

    /**
     * Counts the rows of a page's recommend_rv. It gives 0 while the page has no view or its list
     * has no adapter, so it can be polled before the page is ready.
     */
    private static int users(Fragment page) {
        if (page.getView() == null) {
            return 0;
        }
        RecyclerView list = page.requireView().findViewById(R.id.recommend_rv);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void categoriesBecomeTabsAndTheFirstPageListsUsers() throws Exception {
        ImTestSupport.start();
        // Another user is logged in first so the viewer's list can have someone to show.
        ImTestSupport.login("rcmd-other");
        UserInfo me = ImTestSupport.login("rcmd-me");
        UserManager.getInstance().setUserInfo(me);

        TagRcmdBaseFragment tab = HomeListsTest.show(new TagRcmdBaseFragment());

        ViewPager pager = tab.requireView().findViewById(R.id.viewpager);
        ImTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        ImTestSupport.waitFor(() -> tab.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TagRecommend0Fragment && users(f) > 0));
        assertTrue(tab.getChildFragmentManager().getFragments().get(0) instanceof TagRecommendFragment);
    }

    /**
     * Searches the attached rows for one whose first child is a BannerView, and returns null until
     * such a row is laid out.
     */
    private static BannerView banner(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0 && ((ViewGroup) row).getChildAt(0) instanceof BannerView) {
                return (BannerView) ((ViewGroup) row).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void oneRecommendTabWhoseBannerOpensItsWebPage() throws Exception {
        ImTestSupport.start();
        ImTestSupport.login("rcmd-banner-other");
        UserInfo me = ImTestSupport.login("rcmd-banner");
        UserManager.getInstance().setUserInfo(me);
        // The AppStart config is loaded into ConfigManager before the tab opens, so the banner
        // data is present when the first page builds.
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));

        TagRcmdBaseFragment tab = HomeListsTest.show(new TagRcmdBaseFragment());

        ViewPager pager = tab.requireView().findViewById(R.id.viewpager);
        ImTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        // The server's categories follow the single Recommend title.
        assertEquals(Arrays.asList("Recommend", "Chat", "Sing"), Arrays.asList(tab.tabTitles));
        TagRecommend0Fragment first = (TagRecommend0Fragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TagRecommend0Fragment).findFirst().get();
        RecyclerView list = first.requireView().findViewById(R.id.recommend_rv);
        ImTestSupport.waitFor(() -> banner(list) != null);
        banner(list).performClick();
        Intent web = shadowOf(first.requireActivity()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page URL travels inside a bundle extra under KEY_BUNDLE, not as a direct extra.
        assertEquals(ConfigManager.getInstance().getConfigInfo().banners.get(0).getUrl(),
                web.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
    }

    /** The Recommend tab whose category request can be answered by the test. */
    public static class AnsweredTab extends TagRcmdBaseFragment {
        /**
         * Holds the last task added to the presenter, which the test treats as the category
         * request.
         */
        ExecPresenter.Exec<RecommendCategoryResponse> load;

        @Override
        protected RcmdContract.Presenter createPresenter() {
            return new RcmdBasePresenter() {
                @Override
                @SuppressWarnings("unchecked")
                protected void onExecAdded(ExecPresenter.Exec task) {
                    super.onExecAdded(task);
                    load = task;
                }
            };
        }
    }

    @Test
    public void anAnswerWithoutCategoriesGivesTheRecommendTab() throws Exception {
        ImTestSupport.start();
        UserManager.getInstance().setUserInfo(ImTestSupport.login("rcmd-no-list"));

        AnsweredTab tab = HomeListsTest.show(new AnsweredTab());
        // A response with no category list is fed in directly.
        tab.load.succeed(new RecommendCategoryResponse());

        assertArrayEquals(new String[]{"Recommend"}, tab.tabTitles);
    }
}
