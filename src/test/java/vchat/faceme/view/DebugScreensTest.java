/*
 * Robolectric tests that open two debug screens the way the app does. The debug panel is built
 * directly once a logged-in user is set. The test screen is opened through its ARouter route from
 * a plain activity.
 */
package vchat.faceme.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.account.login.view.debug.DebugPannelActivity;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.widget.mediagallery.MediaGalleryView;
import vchat.faceme.R;
import vchat.faceme.message.view.activity.PrivateConversationActivity;

/** The debug panel and the test screen, opened as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void theDebugPanelShowsMyIdsAndOpensAChatById() throws Exception {
        ImTestSupport.start();
        UserInfo me = ImTestSupport.login("fb-debug");
        // The current user is set before the panel is built, so the panel has ids to show.
        UserManager.getInstance().setUserInfo(me);

        DebugPannelActivity panel = Robolectric.buildActivity(DebugPannelActivity.class).setup().get();
        String info = ((TextView) panel.findViewById(vchat.account.R.id.my_info)).getText().toString();
        // The shown text doubles as the assertion message, so a failure prints what the panel
        // displayed.
        assertTrue(info, info.contains(String.valueOf(me.userId)) && info.contains(me.ryId));

        ((EditText) panel.findViewById(vchat.account.R.id.user_id_et)).setText("ry77");
        // The typed id ry77 reaches the started chat unchanged as its targetId extra.
        panel.findViewById(vchat.account.R.id.user_conversation_btn).performClick();
        // The panel started the chat, so the intent is read from the panel's shadow and not the
        // application's.
        Intent chat = shadowOf(panel).getNextStartedActivity();
        assertEquals(PrivateConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ry77", chat.getStringExtra("targetId"));
    }

    @Test
    public void theTestScreenOpensByItsRouteAndEditsItsGallery() throws Exception {
        ImTestSupport.start();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Navigating with home as the context records the start on home, which is why
        // shadowOf(home) holds the intent.
        ARouter.getInstance().build("/app/text").navigation(home);
        Intent opened = shadowOf(home).getNextStartedActivity();

        TestActivity screen = Robolectric.buildActivity(TestActivity.class, opened).setup().get();
        MediaGalleryView gallery = screen.findViewById(R.id.mg_view);
        ViewPager pages = gallery.findViewById(vchat.common.R.id.mg_pager);
        // The gallery starts with 2 pages; btn2 adds one, giving 3, and btn4 takes one away,
        // giving 2 again.
        assertEquals(2, pages.getAdapter().getCount());
        screen.findViewById(R.id.btn2).performClick();
        assertEquals(3, pages.getAdapter().getCount());
        screen.findViewById(R.id.btn4).performClick();
        assertEquals(2, pages.getAdapter().getCount());
    }
}
