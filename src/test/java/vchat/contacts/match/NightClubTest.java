/*
 * Exercises the night club lobby, queue and club entry under Robolectric with native graphics and
 * a fixed small screen. openClub registers a host and a guest, has the host create a club, and
 * leaves the guest as the current user. post sends synchronous RestClient calls off the main
 * thread, so a test acts as another account by switching UserManager's current user first. Lobby
 * and queue activities are built with Robolectric, and ImTestSupport.waitFor polls their texts,
 * started intents or finishing state. NightClubManager is a shared singleton, so tests that enter
 * or queue for a room call leaveRoom before they end.
 */
package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutionException;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.NightClubEvent;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.LocaleException;
import vchat.common.widget.dialog.VipExclusiveDialog;
import vchat.contacts.R;
import vchat.faceme.Screens;

/**
 * The night club lobby as the Home entry opens it, with a host's club open at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NightClubTest {

    /**
     * Params alternate name and value: post(path, "room_id", 42L) adds one parameter, room_id=42.
     * The answer is typed as Object, and callers cast it to a Map to read its fields.
     */
    private static Object post(String path, Object... params) throws Exception {
        return ImTestSupport.off(() -> {
            com.kevin.core.http.net.RestClientBuilder builder = RestClient.builder().setUrl(path);
            for (int i = 0; i < params.length; i += 2) {
                builder.addParam((String) params[i], params[i + 1]);
            }
            return builder.buildSync(Object.class).execute();
        });
    }

    /** A host's club is open; the device's user is the guest. */
    private static UserInfo openClub(String name) throws Exception {
        // Both accounts log in before either acts. CreateNightClub is sent as the host, and only
        // then is the guest made current for the rest of the test; the guest is not connected to
        // IM here.
        ImTestSupport.start();
        UserInfo host = ImTestSupport.login(name + "-host");
        UserInfo guest = ImTestSupport.login(name + "-guest");
        UserManager.getInstance().setUserInfo(host);
        post("/matche/user/userApi/CreateNightClub");
        UserManager.getInstance().setUserInfo(guest);
        return guest;
    }

    /** The guest opens the lobby in its open hours and taps to queue; the queue screen opens. */
    private static NightMatchingActivity joinQueueFromLobby() throws Exception {
        // The lobby is ready once open_time shows the one_live_show string. The click then starts
        // the queue screen, which is built from that very intent so its extras carry over.
        NightClubActivity lobby = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        TextView openTime = lobby.findViewById(R.id.open_time);
        ImTestSupport.waitFor(() -> lobby.getString(R.string.one_live_show).contentEquals(openTime.getText()));
        openTime.performClick();
        ImTestSupport.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(NightMatchingActivity.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aGuestInTheOpenHoursJoinsTheQueue() throws Exception {
        openClub("nc-queue");
        NightClubActivity lobby = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        TextView openTime = lobby.findViewById(R.id.open_time);
        ImTestSupport.waitFor(() -> lobby.getString(R.string.one_live_show).contentEquals(openTime.getText()));

        openTime.performClick();
        ImTestSupport.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        Intent next = shadowOf(lobby).getNextStartedActivity();
        assertEquals(NightMatchingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A club session that ends reloads the lobby's config; its videos are listed once, not again. */
    @Test
    public void aReloadedConfigListsItsVideosOnce() throws Exception {
        openClub("nc-reload");
        NightClubActivity lobby = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        TextView openTime = lobby.findViewById(R.id.open_time);
        ImTestSupport.waitFor(() -> lobby.getString(R.string.one_live_show).contentEquals(openTime.getText()));
        ViewPager pager = lobby.findViewById(R.id.view_pager);
        // The page count recorded here must be the same after the reload.
        int videos = pager.getAdapter().getCount();
        assertTrue(videos > 0);

        TextView freeTimes = lobby.findViewById(R.id.free_times);
        // Clearing the text gives a marker that turns non-empty only once the reloaded config is
        // applied.
        freeTimes.setText("");
        NightClubEvent ended = new NightClubEvent();
        // The lobby receives this event through the default EventBus.
        ended.setClubType(7);
        EventBus.getDefault().post(ended);
        // the reloaded config writes the free chances again
        ImTestSupport.waitFor(() -> freeTimes.getText().length() > 0);
        assertEquals(videos, pager.getAdapter().getCount());
    }

    /** The guest queued while the host talked with another; that one leaves and the guest's turn comes. */
    @Test
    public void aQueuedGuestEntersTheClubWhenTheHostIsFree() throws Exception {
        // Another guest applies and enters first, so the device's guest joins a queue behind that
        // one.
        UserInfo guest = openClub("nc-turn");
        UserInfo first = ImTestSupport.login("nc-turn-first");
        UserManager.getInstance().setUserInfo(first);
        // room_id is read through Number so any numeric type in the parsed answer works.
        long roomId = ((Number) ((java.util.Map<?, ?>) post("/matche/user/userApi/ApplyJoinNightClub")).get("room_id")).longValue();
        post("/matche/user/userApi/EnterNightClub", "room_id", roomId);
        ImTestSupport.connectAs(guest);
        NightMatchingActivity queue = joinQueueFromLobby();
        Application app = RuntimeEnvironment.getApplication();
        // Starts recorded so far are dropped, so the next start seen can only come from the
        // guest's turn.
        shadowOf(app).clearNextStartedActivities();

        // the guest before leaves, as that one's app quits the club
        ImTestSupport.off(() -> {
            // The quit is sent as the first guest, and finally restores the device's guest even if
            // the call throws, so the checks below read the guest's state.
            UserManager.getInstance().setUserInfo(first);
            try {
                return RestClient.builder().setUrl("/matche/user/userApi/QuitNightClub").addParam("room_id", roomId)
                        .buildSync(Object.class).execute();
            } finally {
                UserManager.getInstance().setUserInfo(guest);
            }
        });
        ImTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && queue.isFinishing());
        assertEquals("vchat.video.club.VideoClubActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The manager now holds the room the guest just entered.
        assertEquals(roomId, NightClubManager.getInstance().getRoomInfo().getRoomId());
        // Leaving the room resets the manager's club state before the test ends.
        ImTestSupport.off(() -> {
            NightClubManager.getInstance().leaveRoom();
            return null;
        });
    }

    /** The guest's turn comes while the IM is not connected: the club's chat room can't be joined, so the guest is not put in the club. */
    @Test
    public void aGuestWhoseChatRoomJoinFailsIsNotInTheClub() throws Exception {
        // With IM logged out, enterRoom must fail with a LocaleException. ImTestSupport.off
        // delivers it as the cause of an ExecutionException, and the manager must not count the
        // guest as in the club.
        UserInfo guest = openClub("nc-nochat");
        long roomId = ((Number) ((java.util.Map<?, ?>) post("/matche/user/userApi/ApplyJoinNightClub")).get("room_id")).longValue();
        RongyunUtily.getInstance().logout();
        try {
            // The room id is narrowed to int for enterRoom.
            ImTestSupport.off(() -> NightClubManager.getInstance().enterRoom((int) roomId));
            fail("entered without the chat room");
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof LocaleException);
        }
        assertFalse(NightClubManager.getInstance().isInClub());
        // The guest reconnects before the leaveRoom cleanup.
        ImTestSupport.connectAs(guest);
        ImTestSupport.off(() -> {
            NightClubManager.getInstance().leaveRoom();
            return null;
        });
    }

    /** The guest's app was offline when the turn came and the host closed the club meanwhile: the late turn can't enter, so the guest leaves the queue and its screen. */
    @Test
    public void aTurnThatCannotEnterEndsTheQueue() throws Exception {
        // The guest queues while IM is logged out, so any turn can only arrive after reconnecting.
        UserInfo guest = openClub("nc-closed");
        RongyunUtily.getInstance().logout();
        NightMatchingActivity queue = joinQueueFromLobby();

        // A new host account opens a club and closes it at once, using the room_id that
        // CreateNightClub returned.
        UserManager.getInstance().setUserInfo(ImTestSupport.login("nc-closed-host"));
        Object club = post("/matche/user/userApi/CreateNightClub");
        post("/matche/user/userApi/CloseNightClub", "room_id", ((Number) ((java.util.Map<?, ?>) club).get("room_id")).longValue());
        // After reconnecting, the queue screen must finish, with no pending guest and no room info
        // left in the manager.
        ImTestSupport.connectAs(guest);
        ImTestSupport.waitFor(queue::isFinishing);
        assertFalse(NightClubManager.getInstance().isGuestPending());
        assertNull(NightClubManager.getInstance().getRoomInfo());
    }

    /**
     * Once the queue has its product, the speed_up button opens a VipExclusiveDialog whose action
     * button reads message_become_vip.
     */
    @Test
    public void theSpeedUpOfferInTheQueueNamesItsButton() throws Exception {
        openClub("nc-speedup");
        NightClubActivity lobby = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        TextView openTime = lobby.findViewById(R.id.open_time);
        ImTestSupport.waitFor(() -> lobby.getString(R.string.one_live_show).contentEquals(openTime.getText()));
        openTime.performClick();
        ImTestSupport.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        NightMatchingActivity queue = Robolectric.buildActivity(NightMatchingActivity.class,
                shadowOf(lobby).getNextStartedActivity()).setup().get();
        // product is private, so it is read by reflection; the test waits until it is set before
        // clicking.
        Field product = NightMatchingActivity.class.getDeclaredField("product");
        product.setAccessible(true);
        ImTestSupport.waitFor(() -> {
            try {
                return product.get(queue) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        Screens.show(queue, "night_club_queue");

        queue.findViewById(R.id.speed_up).performClick();
        // Runs the pending fragment transaction now, so the dialog fragment is in the manager when
        // it is looked for.
        queue.getSupportFragmentManager().executePendingTransactions();
        // findFirst().get() throws if no VipExclusiveDialog was added, which fails the test.
        VipExclusiveDialog offer = (VipExclusiveDialog) queue.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VipExclusiveDialog).findFirst().get();
        assertEquals(queue.getString(R.string.message_become_vip),
                ((TextView) offer.requireView().findViewById(R.id.tv_action)).getText().toString());
    }

    /**
     * One apply, enter and quit cycle gives the guest exactly one visit. The lobby's history
     * button must then open a list holding that single entry.
     */
    @Test
    public void theHistoryButtonListsTheHostsMet() throws Exception {
        openClub("nc-history");
        Object applied = post("/matche/user/userApi/ApplyJoinNightClub");
        long roomId = ((Number) ((java.util.Map<?, ?>) applied).get("room_id")).longValue();
        post("/matche/user/userApi/EnterNightClub", "room_id", roomId);
        post("/matche/user/userApi/QuitNightClub", "room_id", roomId);

        NightClubActivity lobby = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        // The button comes from a shared title bar's right_text view.
        TextView historyButton = lobby.findViewById(com.brinotia.deercommon.R.id.right_text);
        // readable on the lobby's dark background
        assertTrue(Color.luminance(historyButton.getCurrentTextColor()) > 0.2f);
        Screens.show(lobby, "night_club_lobby");
        historyButton.performClick();
        // Read straight after the click without polling, so the history screen is expected to
        // start synchronously.
        Intent next = shadowOf(lobby).getNextStartedActivity();
        assertEquals(NormalNightHistoryActivity.class.getName(), next.getComponent().getClassName());
        NormalNightHistoryActivity history = Robolectric.buildActivity(NormalNightHistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        ImTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
