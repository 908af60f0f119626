package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.MatchCountDown;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.main.HomeListsTest;
import vchat.faceme.message.ChatTestSupport;

/**
 * The Match tab against the backend stand-in: the recommended batch becomes video cards ending in
 * the countdown card; a like on a card is kept for that user, and the last card counts down to
 * the next batch.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTabTest {

    static MatchUserView card(MatchFragment match) {
        match.viewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        match.viewPager.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView pages = (androidx.recyclerview.widget.RecyclerView) match.viewPager.getChildAt(0);
        return pages.getChildCount() > 0 && pages.getChildAt(0) instanceof MatchUserView ? (MatchUserView) pages.getChildAt(0) : null;
    }

    /** Waits until the like given to that user is kept for the user who gave it. */
    static void likeKept(long myId, long likedId) throws InterruptedException {
        ImTestSupport.waitFor(() -> SPUtils.getInstance(String.valueOf(myId)).getString("KEY_USER_ATTRS").contains(String.valueOf(likedId)));
    }

    @Test
    public void aLikedCardIsKeptAndTheLastCardCountsDown() throws Exception {
        UserInfo other = ChatTestSupport.user("match-other");
        UserManager.getInstance().setUserInfo(other);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("birthday", "01/02/2000").addParam("nickname", "Matched").buildSync(Object.class).execute());
        UserInfo me = ChatTestSupport.user("match-me");
        ImTestSupport.connectAs(me);
        MatchManager.getInstance().clearMatchData();

        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);
        int last = match.adapter.getItemCount() - 1;
        assertTrue(match.adapter.getData().get(last) instanceof MatchCountDown);
        RecommendUser first = (RecommendUser) match.adapter.getData().get(0);

        MatchUserView[] shown = new MatchUserView[1];
        ImTestSupport.waitFor(() -> (shown[0] = card(match)) != null);
        shown[0].findViewById(R.id.like_heart_img).performClick();
        assertTrue(first.isLiked());
        likeKept(me.userId, first.getUserId());

        match.viewPager.setCurrentItem(last, false);
        ImTestSupport.waitFor(() -> match.chargeLayout.getVisibility() == View.GONE);
        String countdown = ((TextView) match.lastView.findViewById(R.id.count_down)).getText().toString();
        assertTrue(countdown, countdown.matches("Next match in \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(last, MatchManager.getInstance().getFreeChance());
    }
}
