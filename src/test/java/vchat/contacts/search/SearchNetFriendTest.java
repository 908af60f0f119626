/*
 * Drives the search-by-ID screen twice against the test backend. The first search uses an ID the
 * test expects no user to have, and waits for the empty-result line to appear. The second uses the
 * ID of a user created for the test, and waits for the contact detail screen to start with that
 * ID. The signed-in user is set before the screen opens, and both searches reuse the same input
 * field and result container.
 */
package vchat.contacts.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.detail.ContactDetailActivity;
import vchat.contacts.search.net.SearchNetFriendActivity;
import vchat.faceme.message.ChatTestSupport;

/**
 * Search by ID against the backend stand-in: a known ID opens that user's profile, an unknown one
 * shows the "not found" line.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNetFriendTest {

    @Test
    public void anIdOpensTheProfileAndAnUnknownOneShowsNotFound() throws Exception {
        UserInfo other = ChatTestSupport.user("search-other");
        UserInfo me = ChatTestSupport.user("search-me");
        UserManager.getInstance().setUserInfo(me);

        SearchNetFriendActivity search = ChatTestSupport.open(ChatTestSupport.route("/contacts/search/net"));
        EditText input = search.findViewById(R.id.et_search);

        // A fixed ID that the test expects the backend not to know; clicking the result container
        // runs the search.
        input.setText("987654321");
        search.findViewById(R.id.search_result_container).performClick();
        ImTestSupport.waitFor(() -> search.findViewById(R.id.tv_search_empty).getVisibility() == View.VISIBLE);

        input.setText(String.valueOf(other.userId));
        search.findViewById(R.id.search_result_container).performClick();
        // A one-element array lets the lambda hand the started intent out. getNextStartedActivity
        // removes the intent it returns, so the first non-null result is the one kept.
        Intent[] opened = new Intent[1];
        ImTestSupport.waitFor(() -> (opened[0] = shadowOf(search.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ContactDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra fails unless the user's ID is 0.
        assertEquals(other.userId, opened[0].getLongExtra("user_id", 0));
    }
}
