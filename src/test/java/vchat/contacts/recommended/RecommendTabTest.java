package vchat.contacts.recommended;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.main.HomeListsTest;

/**
 * The Recommend tab against the backend stand-in: the tag categories from the server join the
 * first page as tabs, and the first page lists recommended users.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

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
}
