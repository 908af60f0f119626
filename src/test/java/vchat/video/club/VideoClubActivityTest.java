/*
 * Robolectric tests of the club room, one for the host and one for a paying guest. The helpers let
 * the other side act at the server. as switches the current user around one off-main-thread call
 * and puts the test's user back in a finally block, post sends name and value pairs to an API
 * path, and diamonds reads the balance from the charge info. Billing is driven by moving
 * ServerTimeManager's clock with passTime, and clockBack resets it after each test. openedRoom
 * asks NightClubManager to go to its room and builds the activity that was started, so the manager
 * must already hold a room.
 */
package vchat.video.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.ServerTimeManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.User;
import vchat.common.im.ImTestSupport;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.faceme.TestBackend;
import vchat.video.R;

/**
 * The video club room at /video/club, as NightClubManager.goToLiveRoom opens it for the host who
 * opened a club and for a guest whose turn came. The other side is the test: it enters the club at
 * the backend stand-in and joins the room's RTC channel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoClubActivityTest {

    /**
     * Audio, storage and camera permissions are granted before any room screen is built.
     */
    private static Application start() throws Exception {
        Application app = ImTestSupport.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /**
     * Runs call as user off the main thread; the finally block restores me even when the call
     * throws.
     */
    private static <T> T as(UserInfo user, UserInfo me, Callable<T> call) throws Exception {
        UserManager.getInstance().setUserInfo(user);
        try {
            return ImTestSupport.off(call);
        } finally {
            UserManager.getInstance().setUserInfo(me);
        }
    }

    /**
     * params are read in pairs, name at i and value at i + 1, so post(path, "room_id", 7) adds
     * room_id=7.
     */
    private static Object post(String path, Object... params) throws Exception {
        com.kevin.core.http.net.RestClientBuilder builder = RestClient.builder().setUrl(path);
        for (int i = 0; i < params.length; i += 2) {
            builder.addParam((String) params[i], params[i + 1]);
        }
        return builder.buildSync(Object.class).execute();
    }

    /**
     * Asks as the current user for the charge info toward other and returns its diamond count;
     * checked exceptions are rethrown as AssertionError so the method can sit inside assertions.
     */
    private static long diamonds(long other) {
        try {
            return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                    .addParam("to_user_id", other).buildSync(ChargeInfo.class).execute()).getDiamond();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void clockBack() {
        // the clock that passTime moved is the app's, which later tests share
        ServerTimeManager.getInstance().setServerTime(System.currentTimeMillis());
    }

    /** The server's clock as the app reads it goes on by the given seconds. */
    private static void passTime(long seconds) {
        // Seconds become milliseconds: passTime(26) moves the clock 26000 ms ahead.
        ServerTimeManager.getInstance().setServerTime(ServerTimeManager.getInstance().getServerTime() + seconds * 1000);
    }

    /**
     * Reads mm:ss as seconds: 00:27 gives 0 * 60 + 27 = 27, and 01:05 gives 65.
     */
    private static long shownLeft(TextView left) {
        String[] time = left.getText().toString().split(":");
        return Long.parseLong(time[0]) * 60 + Long.parseLong(time[1]);
    }

    private static ActivityController<VideoClubActivity> openedRoom(Application app) {
        NightClubManager.getInstance().goToLiveRoom();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoClubActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoClubActivity.class, intent).setup();
    }

    @Test
    public void theHostOpensTheRoomSeesTheGuestComeAndClosesIt() throws Exception {
        Application app = start();
        UserInfo host = ImTestSupport.login("club-host");
        UserInfo guest = ImTestSupport.login("club-guest");
        ImTestSupport.connectAs(host);
        // as the lobby's presenter: the config, then the room, then the room screen
        ImTestSupport.off(() -> NightClubManager.getInstance().fetchNightClubConfig());
        ImTestSupport.off(() -> NightClubManager.getInstance().createRoom());
        ActivityController<VideoClubActivity> controller = openedRoom(app);
        VideoClubActivity room = controller.get();
        TextView waiting = room.findViewById(R.id.waiting_tv);
        ImTestSupport.waitFor(() -> waiting.getVisibility() == View.VISIBLE);
        // With no guest yet, the guest timer reads 00:30, the gift view is hidden and the coin
        // layout shows.
        assertEquals("00:30", ((TextView) room.findViewById(R.id.guest_tip_time)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.gift_view).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.coin_layout).getVisibility());

        long roomId = NightClubManager.getInstance().getRoomInfo().getRoomId();
        // The guest applies and enters at the server inside as, so the host stays the current user
        // afterwards.
        as(guest, host, () -> {
            post("/matche/user/userApi/ApplyJoinNightClub");
            return post("/matche/user/userApi/EnterNightClub", "room_id", roomId);
        });
        // The guest joining the room's RTC channel puts one view into guest_view, tagged with the
        // guest's id.
        TestBackend.rtcJoin(NightClubManager.getInstance().getRoomInfo().getAgoraChannel(), guest.userId);
        ViewGroup guestView = room.findViewById(R.id.guest_view);
        ImTestSupport.waitFor(() -> guestView.getChildCount() == 1 && waiting.getVisibility() == View.GONE);
        assertEquals(guest.userId, guestView.getChildAt(0).getTag());

        room.findViewById(R.id.title_close).performClick();
        // Closing asks for confirmation; OK on the latest dialog ends the room and clears the
        // manager's room info.
        ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.btn_ok).performClick();
        ImTestSupport.waitFor(room::isFinishing);
        assertNull(NightClubManager.getInstance().getRoomInfo());
        controller.pause().stop().destroy();
    }

    /**
     * A guest's free time ends: a stage is bought by itself, one more minute for the price stage;
     * when the diamonds no longer pay one, the host is blurred and 15 seconds later the guest is out.
     */
    @Test
    public void theGuestPaysEachMinuteAfterTheFreeTimeAndLeavesWhenTheDiamondsRunOut() throws Exception {
        Application app = start();
        UserInfo host = ImTestSupport.login("club-paid-host");
        UserInfo guest = ImTestSupport.login("club-paid-guest");
        // two minutes' worth (two of 50), not three
        ImTestSupport.buy(guest, 8001);
        ImTestSupport.buy(guest, 8001);
        // The host creates the club at the server while the guest stays current; the reply is read
        // as a map to get room_id.
        Object club = as(host, guest, () -> post("/matche/user/userApi/CreateNightClub"));
        int roomId = ((Number) ((java.util.Map<?, ?>) club).get("room_id")).intValue();
        ImTestSupport.connectAs(guest);
        // price is the cost of one stage, one paid minute, taken from the club config.
        long price = ImTestSupport.off(() -> NightClubManager.getInstance().fetchNightClubConfig()).getPriceStage();
        ImTestSupport.off(() -> NightClubManager.getInstance().applyJoinRoom());
        // the club is free: the guest's turn comes at once and the app enters the club
        ImTestSupport.waitFor(() -> NightClubManager.getInstance().isGuestActive()
                && NightClubManager.getInstance().getRoomInfo().getRoomId() == roomId);
        // The balance before any paid minute; each bought stage lowers it by price.
        long before = diamonds(host.userId);
        ActivityController<VideoClubActivity> controller = openedRoom(app);
        VideoClubActivity room = controller.get();
        TextView left = room.findViewById(R.id.guest_tip_time);
        // the club's action message of the guest's arrival
        NightClubManager.getInstance().onGuestJoined(User.createOwner());
        // The free time is counting down once the timer shows 00:2x.
        ImTestSupport.waitFor(() -> left.getText().toString().startsWith("00:2"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.gift_view).getVisibility());

        // shownLeft + 1 moves the clock just past the free time, for example 26 s when 25 remain;
        // a stage is bought and the timer jumps to 01:xx.
        passTime(shownLeft(left) + 1);
        ImTestSupport.waitFor(() -> left.getText().toString().startsWith("01:"));
        assertEquals(before - price, diamonds(host.userId));
        assertEquals(View.GONE, room.findViewById(R.id.blur_view).getVisibility());

        // The second minute works the same way and leaves the balance at before - 2 * price.
        passTime(shownLeft(left) + 1);
        ImTestSupport.waitFor(() -> left.getText().toString().startsWith("02:"));
        assertEquals(before - 2 * price, diamonds(host.userId));
        // A third stage cannot be paid, so the host is blurred and a dialog shows, but the guest
        // stays in the room.
        passTime(shownLeft(left) + 1);
        ImTestSupport.waitFor(() -> room.findViewById(R.id.blur_view).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(room.isFinishing());

        // 600 s is far beyond the grace after the blur, so the guest is put out and the room info
        // is cleared.
        passTime(600);
        ImTestSupport.waitFor(room::isFinishing);
        assertNull(NightClubManager.getInstance().getRoomInfo());
        controller.pause().stop().destroy();
    }
}
