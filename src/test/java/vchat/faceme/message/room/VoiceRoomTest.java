/*
 * Drives the voice room screen through a RoomTestSupport helper: each test first sets up a room at
 * the backend with a host and a guest, opens the screen, taps its views, and then checks both the
 * screen and the backend's record of the room. The helper holds the activity controller and the
 * two users, and tearDown uses them to leave any joined room and destroy the screen, so a test
 * does not hand a joined room to the next one. Waits poll either screen state or backend state
 * fetched off the main thread.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.join.JoinRoomActivity;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/**
 * The voice room screen from the route the program opens it by, with a host and a guest at the
 * backend and IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh helper, with its
     * own controller and users.
     */
    private final RoomTestSupport room = new RoomTestSupport();

    /**
     * Runs after every test, whether it passed or failed: it leaves the room if RoomManager still
     * reports it joined, then pauses, stops and destroys the screen if one was opened.
     */
    @After
    public void tearDown() throws Exception {
        room.tearDown();
    }

    private long enterAsGuest(String name, int needApply) throws Exception {
        return room.enterAsGuest(name, needApply);
    }

    private VoiceRoomActivity openRoomScreen() throws Exception {
        return room.openRoomScreen();
    }

    /**
     * The helper measures the seat list and lays it out at 1080 by 1920 before looking up the
     * holder, because an unlaid list has no holder for the position.
     */
    private static View seat(VoiceRoomActivity activity, int index) {
        return RoomTestSupport.seat(activity, index);
    }

    private static RoomInfo onServer(long roomId) throws Exception {
        return RoomTestSupport.onServer(roomId);
    }

    @Test
    public void aGuestEntersAndTakesAFreeSeat() throws Exception {
        long roomId = enterAsGuest("vr-seat", 0);
        VoiceRoomActivity activity = openRoomScreen();
        assertEquals("vr-seat", activity.tvRoomname.getText().toString());
        // "2" counts the host, who created the room, and the guest, whom enterAsGuest joined
        // afterwards.
        assertEquals("2", activity.onlineNumbers.getText().toString());

        // The record-audio permission is granted before the seat tap, so the seat flow runs with
        // the microphone permission already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        seat(activity, 3).performClick();
        // The latest dialog is the one the seat tap opened, and its OK button confirms taking the
        // seat.
        Dialog apply = ShadowDialog.getLatestDialog();
        apply.findViewById(vchat.common.R.id.btn_ok).performClick();
        long me = UserManager.getInstance().getUserInfo().userId;
        // The test waits for the local seat state first, then reads the room from the backend and
        // expects the device's user at seat index 3.
        ImTestSupport.waitFor(() -> RoomManager.getInstance().isUserOnSeat());
        assertEquals(me, onServer(roomId).getSeats().get(3).getUser().getUserId());

    }

    @Test
    public void aRoomTextAndADiceThrowShowInTheMessages() throws Exception {
        enterAsGuest("vr-chat", 0);
        VoiceRoomActivity activity = openRoomScreen();
        // The count is taken before sending, so each later wait expects exactly one more row:
        // before + 1 for the text and before + 2 for the dice.
        int before = activity.messageView.getAdapter().getItemCount();

        ((TextView) activity.bottomPanel.findViewById(R.id.edit_input)).setText("hello room");
        activity.bottomPanel.findViewById(R.id.btn_send).performClick();
        ImTestSupport.waitFor(() -> activity.messageView.getAdapter().getItemCount() == before + 1);
        // The two new rows are told apart by view type: 0 at index before for the text, 3 at
        // before + 1 for the dice.
        assertEquals(0, activity.messageView.getAdapter().getItemViewType(before));

        activity.bottomPanel.findViewById(R.id.btn_room_game).performClick();
        // The game sheet is a fragment tagged "room_game"; the test waits until the fragment
        // manager can find it before reaching into its view.
        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("room_game") != null);
        RoomBottomGameDialog games = (RoomBottomGameDialog) activity.getSupportFragmentManager().findFragmentByTag("room_game");
        games.getView().findViewById(R.id.tv_room_dice).performClick();
        ImTestSupport.waitFor(() -> activity.messageView.getAdapter().getItemCount() == before + 2);
        assertEquals(3, activity.messageView.getAdapter().getItemViewType(before + 1));
    }

    @Test
    public void theOwnerSetsTheAnnouncementAndLocksASeat() throws Exception {
        // Here the device's user created the room, and the guest was entered at the backend under
        // the guest's own identity.
        long roomId = room.enterAsOwner("vr-owner", 0);
        VoiceRoomActivity activity = openRoomScreen();
        Application app = activity.getApplication();

        // The EditText is found by a depth-first search of the dialog's decor view, which returns
        // the first EditText it meets.
        activity.ivNotice.performClick();
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) RoomTestSupport.find(notice.getWindow().getDecorView(), android.widget.EditText.class)).setText("welcome all");
        notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait on the local current room comes first, so the backend is asked only after the
        // change has come back to the device.
        ImTestSupport.waitFor(() -> "welcome all".equals(RoomManager.getInstance().getCurrentRoom().getAnnouncement()));
        assertEquals("welcome all", onServer(roomId).getAnnouncement());

        // Tapping seat 4 opens a popup window; its list is laid out, row 1 is tapped, and the test
        // expects the backend's isOpen for seat 4 to become 0.
        seat(activity, 4).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RoomTestSupport.item(popup.getContentView().findViewById(R.id.rv), 1).performClick();
        // onServer declares a checked exception, so it is rethrown as an AssertionError inside the
        // condition.
        ImTestSupport.waitFor(() -> {
            try {
                return onServer(roomId).getSeats().get(4).getIsOpen() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void quittingLeavesTheRoomAndClosesTheScreen() throws Exception {
        long roomId = enterAsGuest("vr-quit", 0);
        VoiceRoomActivity activity = openRoomScreen();
        activity.ivQuit.performClick();
        ImTestSupport.waitFor(activity::isFinishing);
        assertFalse(RoomManager.getInstance().isJoined());
        // With the guest gone, only the host is left, so the backend count drops from 2 to 1.
        assertEquals(1, onServer(roomId).getOnlineNum());
    }

    @Test
    public void afterARestartTheRoomLeftOpenAtTheBackendIsLeftForTheNewOne() throws Exception {
        // Room A gets the guest at the backend only, through a direct request, so RoomManager on
        // the device has no record of it, as after a restart.
        long before = room.openAtBackend("vr-resume-a", 0);
        // the run before the restart entered room A; this run knows nothing of it
        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/EnterVoiceRoom", "room_id", before);
        vchat.common.entity.response.UserInfo otherHost = ImTestSupport.login("vr-resume-b-host");
        long roomId = RoomManager.getInstance().parseRoomInfo((vchat.common.voice.RoomRes) ImTestSupport.off(() ->
                RoomTestSupport.request(otherHost, vchat.common.voice.RoomRes.class, "/matche/voiceRoom/voiceRoomApi/CreateVoiceRoom",
                        "name", "vr-resume-b", "category", 1, "need_apply_microphone", 0))).getRoomId();

        // JoinRoomActivity gets only room B's id; it is expected to finish, start
        // VoiceRoomActivity, and move the guest out of A (back to 1) and into B (2).
        Application app = ImTestSupport.start();
        JoinRoomActivity join = Robolectric.buildActivity(JoinRoomActivity.class,
                new Intent(app, JoinRoomActivity.class).putExtra("roomId", roomId)).setup().get();
        ImTestSupport.waitFor(join::isFinishing);
        assertEquals(VoiceRoomActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        assertEquals(roomId, RoomManager.getInstance().getCurrentRoom().getRoomId());
        assertEquals(1, onServer(before).getOnlineNum());
        assertEquals(2, onServer(roomId).getOnlineNum());
    }
}
