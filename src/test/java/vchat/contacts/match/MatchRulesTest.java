/*
 * Builds MatchFragment twice for the same connected user, clearing MatchManager's data each time,
 * and compares the first batch's first RecommendUser with the entry of the same id in the second
 * batch. While still the current user, the other user gets a birthday through UpdateUserInfo,
 * before the test switches to its own user. The like goes through the card's heart image, and
 * MatchTabTest.likeKept confirms it before the tab is rebuilt.
 */
package vchat.contacts.match;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.FileDownloaderTestSupport;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.main.HomeListsTest;
import vchat.faceme.message.ChatTestSupport;

/**
 * Rules the Match tab rests on: a like is kept for the user who gave it, so the liked user comes
 * back liked when the batch is fetched anew.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

    /**
     * Clearing MatchManager's data makes the new fragment fetch a batch; the wait needs more than
     * one adapter item before returning.
     */
    private static MatchFragment freshTab() throws Exception {
        MatchManager.getInstance().clearMatchData();
        MatchFragment match = HomeListsTest.show(new MatchFragment());
        ImTestSupport.waitFor(() -> match.adapter != null && match.adapter.getItemCount() > 1);
        return match;
    }

    @Test
    public void aLikeIsKeptWhenTheBatchIsFetchedAgain() throws Exception {
        // the batch's lure card downloads its offer's covers
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        UserInfo other = ChatTestSupport.user("match-kept-other");
        UserManager.getInstance().setUserInfo(other);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("birthday", "03/04/1999").buildSync(Object.class).execute());
        UserInfo me = ChatTestSupport.user("match-kept-me");
        ImTestSupport.connectAs(me);

        MatchFragment first = freshTab();
        // The batch's first item, cast to RecommendUser; this is the user whose like is checked
        // after the click.
        RecommendUser liked = (RecommendUser) first.adapter.getData().get(0);
        MatchUserView[] card = new MatchUserView[1];
        // The assignment inside the condition keeps the card once MatchTabTest.card returns one.
        ImTestSupport.waitFor(() -> (card[0] = MatchTabTest.card(first)) != null);
        card[0].findViewById(R.id.like_heart_img).performClick();
        MatchTabTest.likeKept(me.userId, liked.getUserId());

        MatchFragment again = freshTab();
        RecommendUser sameUser = null;
        // Scans the whole new batch for the liked id; if that id is absent, sameUser stays null
        // and the last assertion throws.
        for (Object item : again.adapter.getData()) {
            if (item instanceof RecommendUser && ((RecommendUser) item).getUserId() == liked.getUserId()) {
                sameUser = (RecommendUser) item;
            }
        }
        // A different object shows the batch was fetched anew rather than reused, so isLiked
        // reflects what the refetch returned.
        assertNotSame(liked, sameUser);
        assertTrue(sameUser.isLiked());
    }
}
