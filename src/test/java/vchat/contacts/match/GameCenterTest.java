package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;

/**
 * The Game Center, opened by its route as the Home tab's lucky-game icon opens it, lists the
 * games of the backend stand-in, and a game opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    @Test
    public void theGamesOfTheServerAreListed() throws Exception {
        ImTestSupport.start();
        UserInfo me = ImTestSupport.login("games-player");
        UserManager.getInstance().setUserInfo(me);

        ARouter.getInstance().build("/contacts/match/game_center").withString("from", "109").navigation(RuntimeEnvironment.getApplication());
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GameCenterActivity games = Robolectric.buildActivity(GameCenterActivity.class, opened).setup().get();

        RecyclerView list = games.findViewById(R.id.recycler_view);
        // one header with the first seven games; the game list of the stand-in has seven
        ImTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("109", opened.getStringExtra("from"));
        ImTestSupport.waitFor(() -> games.findViewById(R.id.lucky_slots) != null && games.findViewById(R.id.lucky_slots).hasOnClickListeners());
        games.findViewById(R.id.lucky_slots).performClick();
        Intent game = Shadows.shadowOf(games).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL).endsWith("/h5/luckySlots"));
    }
}
