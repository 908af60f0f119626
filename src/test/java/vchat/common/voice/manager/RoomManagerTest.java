package vchat.common.voice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomRes;
import vchat.common.voice.SeatInfo;

@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {

    @Test
    public void aGuestJoinsTakesASeatLeavesItAndTheRoom() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo host = ImTestSupport.login("fb-host");
        UserInfo guest = ImTestSupport.login("fb-guest");
        UserManager.getInstance().setUserInfo(host);
        // Sent while UserManager holds the host, with name "Night talk", category 3 and
        // need_apply_microphone 0; the name is checked again after the guest joins.
        RoomRes created = ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/voiceRoom/voiceRoomApi/CreateVoiceRoom")
                .addParam("name", "Night talk").addParam("category", 3).addParam("need_apply_microphone", 0)
                .buildSync(RoomRes.class).execute());
        long roomId = RoomManager.getInstance().parseRoomInfo(created).getRoomId();
        RongyunUtily.getInstance().init(app);

        // RongyunUtily is initialised first; the calls from here run after connecting as the
        // guest.
        ImTestSupport.connectAs(guest);
        RoomInfo room = ImTestSupport.off(() -> RoomManager.getInstance().joinRoom(roomId));
        assertTrue(RoomManager.getInstance().isJoined());
        assertEquals("Night talk", room.getName());
        assertFalse(RoomManager.getInstance().isUserOnSeat());

        // autoSit asks for seat 2, and both the local self seat and the server's seat list must
        // then show the guest there, with mic status 1.
        assertTrue(ImTestSupport.off(() -> RoomManager.getInstance().autoSit(roomId, 2)));
        SeatInfo seat = RoomManager.getInstance().getSelfSeat(RoomManager.getInstance().getCurrentRoom());
        assertEquals(2, seat.getSeatId());
        assertEquals(1, seat.getMicStatus());
        RoomInfo onServer = ImTestSupport.off(() -> RoomManager.getInstance().getRoomInfo(roomId));
        // get(2) is a list position, which here must hold the seat with id 2.
        assertEquals(guest.userId, onServer.getSeats().get(2).getUser().getUserId());

        assertTrue(ImTestSupport.off(() -> RoomManager.getInstance().leaveSeat(roomId, 2)));
        assertFalse(RoomManager.getInstance().isUserOnSeat());
        onServer = ImTestSupport.off(() -> RoomManager.getInstance().getRoomInfo(roomId));
        // Leaving the seat must clear that seat's user on the server.
        assertNull(onServer.getSeats().get(2).getUser());

        assertTrue(ImTestSupport.off(() -> RoomManager.getInstance().leaveRoom(RoomManager.getInstance().getCurrentRoom())));
        assertFalse(RoomManager.getInstance().isJoined());
        // Once the guest has left, the server must count exactly one user online.
        assertEquals(1, ImTestSupport.off(() -> RoomManager.getInstance().getRoomInfo(roomId)).getOnlineNum());
    }
}
