/*
 * Shows HomeFragment for a freshly logged-in host and drives it through EventBus, the
 * ActivityManager shadow, ShadowMediaPlayer and ShadowToast. notice builds the
 * OnlineUserStatusEvent the fragment receives from the default bus, with 1 for online and 0 for
 * offline as the list-order checks show. The sound test marks the app's own process as cached and
 * gives every media source a 300 ms length, then waits for VoicePlayerUtil's player to be playing.
 * The switch test clicks the online switch twice and reads the toast after each click.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import vchat.common.entity.OnlineUser;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.OnlineUserStatusEvent;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.util.VoicePlayerUtil;
import vchat.contacts.R;

/**
 * The online host's Home tab: the online switch tells the server (the stand-in reports a host who
 * just logged in as online, so the switch starts on), users whose online notice arrives (as the IM
 * client posts it) come on top of the list, and those going offline move to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class HostHomeTest {

    /**
     * Only the user id, nickname and status are set; other OnlineUser fields keep their defaults.
     */
    private static OnlineUserStatusEvent notice(long userId, int status) {
        OnlineUser user = new OnlineUser();
        user.setUserId(userId);
        user.setNickname("user" + userId);
        OnlineUserStatusEvent event = new OnlineUserStatusEvent();
        event.setUser(user);
        event.setStatus(status);
        return event;
    }

    @Test
    public void goesOnlineAndListsNewestOnlineUserFirst() throws Exception {
        ImTestSupport.start();
        UserInfo host = ImTestSupport.login("host-home");
        UserManager.getInstance().setUserInfo(host);
        HomeFragment home = HomeListsTest.show(new HomeFragment());

        // 7001 comes online, then 7002 goes above it, giving [7002, 7001]; 7001's offline notice
        // moves it to the end, which leaves [7002, 7001] with no duplicate, hence size 2.
        EventBus.getDefault().post(notice(7001, 1));
        EventBus.getDefault().post(notice(7002, 1));
        EventBus.getDefault().post(notice(7001, 0));
        RecyclerView list = home.requireView().findViewById(R.id.recycler_view);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(2, adapter.getData().size());
        assertEquals(7002, ((OnlineUser) adapter.getData().get(0)).getUserId());
        assertEquals(7001, ((OnlineUser) adapter.getData().get(1)).getUserId());
    }

    @Test
    public void aUserComingOnlineWhileTheAppIsInTheBackgroundPlaysTheOnlineSound() throws Exception {
        ImTestSupport.start();
        UserInfo host = ImTestSupport.login("host-sound");
        UserManager.getInstance().setUserInfo(host);
        HomeFragment home = HomeListsTest.show(new HomeFragment());
        // A process record named after the app's own process, with pid 1 and importance
        // IMPORTANCE_CACHED, makes the app count as being in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                home.requireContext().getApplicationInfo().processName, 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) home.requireContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        // MediaInfo(300, 0) gives every source a 300 ms duration and no preparation delay, so the
        // shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        EventBus.getDefault().post(notice(7003, 1));
        ImTestSupport.waitFor(() -> VoicePlayerUtil.getInstance().getMediaPlayer() != null
                && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying());
    }

    @Test
    public void theOnlineSwitchTellsTheServer() throws Exception {
        ImTestSupport.start();
        UserInfo host = ImTestSupport.login("host-switch");
        UserManager.getInstance().setUserInfo(host);
        HomeFragment home = HomeListsTest.show(new HomeFragment());
        Switch online = home.requireView().findViewById(R.id.is_online);
        assertTrue(online.isChecked());

        online.performClick();
        // Waits for the toast first, then checks the state the click left the switch in; the
        // second click reverses the first.
        ImTestSupport.waitFor(() -> "You are offline now".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(online.isChecked());
        online.performClick();
        ImTestSupport.waitFor(() -> "You are online now".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(online.isChecked());
    }
}
