/*
 * Checks the magic-face history screen for one logged-in user in two passes. A first activity
 * shows the empty view. After a face is made through a direct REST call, a second, newly built
 * activity lists exactly one entry and shows the create button. The user set on UserManager before
 * the activities are built is the account whose history is read.
 */
package vchat.contacts.magicface;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.magicface.history.MagicFaceHistoryActivity;

/**
 * My magic-face history against the backend stand-in: empty at first, then the face made is
 * listed and the create button shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicFaceHistoryTest {

    @Test
    public void theFacesMadeAreListed() throws Exception {
        ImTestSupport.start();
        UserInfo me = ImTestSupport.login("magic-face-maker");
        UserManager.getInstance().setUserInfo(me);

        MagicFaceHistoryActivity empty = Robolectric.buildActivity(MagicFaceHistoryActivity.class).setup().get();
        ImTestSupport.waitFor(() -> empty.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // The face is made outside the screen, through the MagicFace endpoint with template 3 and
        // a face URL, so the next activity has something to list; the empty activity is never read
        // again.
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/patch/patchApi/MagicFace")
                .addParam("template_id", 3).addParam("user_face_url", "http://127.0.0.1/face.png").buildSync(Object.class).execute());
        // A new activity is built rather than reusing the empty one, so its list comes from a load
        // made after the face exists.
        MagicFaceHistoryActivity history = Robolectric.buildActivity(MagicFaceHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Exactly one item, the face made above, which also confirms this new user's history held
        // nothing before.
        ImTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.create_one).getVisibility());
    }
}
