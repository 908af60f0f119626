package vchat.contacts.match;

import static org.junit.Assert.assertEquals;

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
import vchat.contacts.R;

/**
 * The Game Center, opened by its route as the Home tab's lucky-game icon opens it, lists the
 * games of the backend stand-in.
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
        // one header with the first seven games; the game list of the stand-in has two
        ImTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("109", opened.getStringExtra("from"));
    }
}
