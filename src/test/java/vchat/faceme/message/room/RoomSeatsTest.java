/*
 * Robolectric tests of seat handling on the voice room screen: leaving through the user card,
 * inviting from the online list or a seat's popup, approving an application, the owner muting and
 * kicking, and refreshing seats. Each test sets up the room through RoomTestSupport, often with
 * steps made at the backend for the guest, then drives dialogs found through ShadowDialog and
 * checks seats at the server with onServer or seatsAt. openInviteList is the shared path into one
 * seat's invite list.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vchat.common.im.ImTestSupport;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.join.JoinRoomActivity;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/** Seats through the user card and the user list of the voice room screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomSeatsTest {

    private final RoomTestSupport room = new RoomTestSupport();

    /** The owner taps an empty seat and picks Invite in its popup: the invite list for that seat. */
    private static RoomUserListDialog openInviteList(VoiceRoomActivity activity, int seat) throws Exception {
        RoomTestSupport.seat(activity, seat).performClick();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RoomTestSupport.item(popup.getContentView().findViewById(R.id.rv), 0).performClick();
        // The list opens as a dialog after the popup click, so it is awaited rather than read at
        // once.
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserListDialog);
        return (RoomUserListDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() throws Exception {
        room.tearDown();
    }

    @Test
    public void aSeatedGuestLeavesTheSeatThroughTheUserCard() throws Exception {
        long roomId = room.enterAsGuest("rs-leave", 0);
        // The guest sits at seat 2 through RoomManager before the screen opens, and autoSit must
        // report success.
        assertTrue(ImTestSupport.off(() -> RoomManager.getInstance().autoSit(roomId, 2)));
        VoiceRoomActivity activity = room.openRoomScreen();

        RoomTestSupport.seat(activity, 2).performClick();
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserDetailDialog);
        RoomUserDetailDialog card = (RoomUserDetailDialog) ShadowDialog.getLatestDialog();
        card.findViewById(R.id.leave_layout).performClick();

        ImTestSupport.waitFor(() -> !RoomManager.getInstance().isUserOnSeat());
        // The card closes and seat 2 is empty at the server.
        assertFalse(card.isShowing());
        assertNull(RoomTestSupport.onServer(roomId).getSeats().get(2).getUser());
    }

    @Test
    public void theOwnerInvitesAGuestFromTheOnlineListsUserCard() throws Exception {
        // Made with 1 instead of the 0 used elsewhere; in this room the guest sits only after an
        // invitation or an approval.
        long roomId = room.enterAsOwner("rs-invite", 1);
        VoiceRoomActivity activity = room.openRoomScreen();

        activity.findViewById(R.id.online_numbers_click).performClick();
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserListDialog);
        RoomUserListDialog list = (RoomUserListDialog) ShadowDialog.getLatestDialog();
        // Two users online, the guest second.
        assertEquals(2, list.adapter.getItemCount());
        assertEquals(room.guest.userId, list.adapter.getItem(1).getUserId());
        RoomTestSupport.item(list.userList, 1).performClick();

        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserDetailDialog);
        RoomUserDetailDialog card = (RoomUserDetailDialog) ShadowDialog.getLatestDialog();
        // The card must offer Invite before it is clicked.
        assertEquals(android.view.View.VISIBLE, card.inviteLayout.getVisibility());
        card.inviteLayout.performClick();
        ImTestSupport.waitFor(() -> !card.isShowing());

        ImTestSupport.waitFor(() -> activity.getString(R.string.invited).equals(ShadowToast.getTextOfLatestToast()));

        // the invitation lets the guest sit in a room where seats are applied for
        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/AgreeSit", "room_id", roomId, "seat_id", 0);
        assertEquals(room.guest.userId, RoomTestSupport.onServer(roomId).getSeats().get(1).getUser().getUserId());
    }

    @Test
    public void theOwnerApprovesASeatApplicationFromTheSeatPopup() throws Exception {
        long roomId = room.enterAsOwner("rs-approve", 1);
        // The guest applies for seat 3 at the backend before the screen opens.
        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/ApplySit", "room_id", roomId, "seat_id", 3);
        VoiceRoomActivity activity = room.openRoomScreen();

        RoomUserListDialog list = openInviteList(activity, 3);
        // The application is the first entry of seat 3's list and is flagged for approval.
        assertTrue(list.adapter.getItem(0).isApproveUser());
        RoomTestSupport.item(list.userList, 0).findViewById(R.id.user_approve).performClick();

        // Approval seats the guest at seat 1 at the server, not at seat 3 as applied, and the poll
        // waits for that.
        RoomTestSupport.waitForServer(() -> RoomTestSupport.seatsAt(roomId).get(1).getUser() != null);
        assertEquals(room.guest.userId, RoomTestSupport.onServer(roomId).getSeats().get(1).getUser().getUserId());
    }

    @Test
    public void theOwnerInvitesAGuestToTheSeatWhosePopupOpenedTheInviteList() throws Exception {
        long roomId = room.enterAsOwner("rs-invite-seat", 1);
        VoiceRoomActivity activity = room.openRoomScreen();

        RoomUserListDialog list = openInviteList(activity, 3);
        // Here the guest is the only candidate, at index 0.
        assertEquals(room.guest.userId, list.adapter.getItem(0).getUserId());
        RoomTestSupport.item(list.userList, 0).performClick();
        ImTestSupport.waitFor(() -> activity.getString(R.string.invited).equals(ShadowToast.getTextOfLatestToast()));

        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/AgreeSit", "room_id", roomId, "seat_id", 0);
        // The guest ends on seat 3, whose popup opened the list, although AgreeSit names seat 0.
        assertEquals(room.guest.userId, RoomTestSupport.onServer(roomId).getSeats().get(3).getUser().getUserId());
    }

    @Test
    public void theOwnerBackInTheRoomMutesAndKicksASeatedGuest() throws Exception {
        long roomId = room.openAtBackend("rs-kick", 0);
        // The guest enters and sits at seat 5 at the backend before the owner joins, so the owner
        // comes back into an occupied room.
        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/EnterVoiceRoom", "room_id", roomId);
        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/AutoSit", "room_id", roomId, "seat_id", 5);
        ImTestSupport.connectAs(room.host);
        Application app = ImTestSupport.start();
        // the room banner's JoinRoomActivity.start(context, roomId)
        Robolectric.buildActivity(JoinRoomActivity.class, new Intent(app, JoinRoomActivity.class).putExtra("roomId", roomId)).setup();
        ImTestSupport.waitFor(() -> RoomManager.getInstance().isJoined());
        // Joining by id must recognise the host as the room's owner.
        assertTrue(RoomManager.getInstance().isRoomOwner());
        VoiceRoomActivity activity = room.openRoomScreen();

        RoomTestSupport.seat(activity, 5).performClick();
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserDetailDialog);
        ((RoomUserDetailDialog) ShadowDialog.getLatestDialog()).micLayout.performClick();
        // After micLayout is clicked, the seat's mic status at the server must become 0.
        RoomTestSupport.waitForServer(() -> RoomTestSupport.seatsAt(roomId).get(5).getMicStatus() == 0);

        RoomTestSupport.seat(activity, 5).performClick();
        // The card is opened again for the kick, and it must be showing, since the earlier card
        // may still be the latest dialog.
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserDetailDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((RoomUserDetailDialog) ShadowDialog.getLatestDialog()).leaveLayout.performClick();
        RoomTestSupport.waitForServer(() -> RoomTestSupport.seatsAt(roomId).get(5).getUser() == null);
        // Locally the guest no longer holds any seat.
        assertNull(RoomManager.getInstance().getSeatByUserId(room.guest.userId));
    }

    @Test
    public void aGuestWhoSitsDownShowsOnTheOwnersSeatsAfterARefresh() throws Exception {
        long roomId = room.enterAsOwner("rs-refresh", 0);
        // The guest sits at the backend, which the owner's local room does not show until
        // updateRoomInfo receives the server's copy.
        RoomTestSupport.as(room.guest, "/matche/voiceRoom/voiceRoomApi/AutoSit", "room_id", roomId, "seat_id", 2);

        RoomInfo onServer = RoomTestSupport.onServer(roomId);
        RoomManager.getInstance().updateRoomInfo(onServer);
        assertEquals(room.guest.userId, RoomManager.getInstance().getCurrentRoom().getSeats().get(2).getUser().getUserId());
    }
}
