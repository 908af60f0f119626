package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomRes;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/**
 * The voice room screen from the route the program opens it by, with a host and a guest at the
 * backend and IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

    private ActivityController<VoiceRoomActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (RoomManager.getInstance().isJoined()) {
            ImTestSupport.off(() -> RoomManager.getInstance().leaveRoom(RoomManager.getInstance().getCurrentRoom()));
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** A room the host opened at the backend, and the device's user (the guest) in it. */
    private long enterAsGuest(String name, int needApply) throws Exception {
        Application app = ImTestSupport.start();
        UserInfo host = ImTestSupport.login(name + "-host");
        UserInfo guest = ImTestSupport.login(name + "-guest");
        UserManager.getInstance().setUserInfo(host);
        RoomRes created = ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/voiceRoom/voiceRoomApi/CreateVoiceRoom")
                .addParam("name", name).addParam("category", 1).addParam("need_apply_microphone", needApply)
                .buildSync(RoomRes.class).execute());
        long roomId = RoomManager.getInstance().parseRoomInfo(created).getRoomId();
        RongyunUtily.getInstance().init(app);
        ImTestSupport.connectAs(guest);
        ImTestSupport.off(() -> RoomManager.getInstance().joinRoom(roomId));
        return roomId;
    }

    /** The room screen as JoinRoomActivity opens it: ARouter's /message/voiceroom. */
    private VoiceRoomActivity openRoomScreen() throws Exception {
        Application app = ImTestSupport.start();
        ARouter.getInstance().build("/message/voiceroom").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceRoomActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VoiceRoomActivity.class, intent).setup();
        ImTestSupport.waitFor(() -> true);
        return controller.get();
    }

    private static View seat(VoiceRoomActivity activity, int index) {
        RecyclerView seats = activity.seatPanel.findViewById(R.id.recycler_view);
        seats.measure(0, 0);
        seats.layout(0, 0, 1080, 1200);
        return seats.findViewHolderForAdapterPosition(index).itemView;
    }

    private RoomInfo onServer(long roomId) throws Exception {
        return ImTestSupport.off(() -> RoomManager.getInstance().getRoomInfo(roomId));
    }

    @Test
    public void aGuestEntersAndTakesAFreeSeat() throws Exception {
        long roomId = enterAsGuest("vr-seat", 0);
        VoiceRoomActivity activity = openRoomScreen();
        assertEquals("vr-seat", activity.tvRoomname.getText().toString());
        assertEquals("2", activity.onlineNumbers.getText().toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        seat(activity, 3).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        apply.findViewById(vchat.common.R.id.btn_ok).performClick();
        long me = UserManager.getInstance().getUserInfo().userId;
        ImTestSupport.waitFor(() -> RoomManager.getInstance().isUserOnSeat());
        assertEquals(me, onServer(roomId).getSeats().get(3).getUser().getUserId());

    }

    @Test
    public void aRoomTextAndADiceThrowShowInTheMessages() throws Exception {
        enterAsGuest("vr-chat", 0);
        VoiceRoomActivity activity = openRoomScreen();
        int before = activity.messageView.getAdapter().getItemCount();

        ((TextView) activity.bottomPanel.findViewById(R.id.edit_input)).setText("hello room");
        activity.bottomPanel.findViewById(R.id.btn_send).performClick();
        ImTestSupport.waitFor(() -> activity.messageView.getAdapter().getItemCount() == before + 1);
        assertEquals(0, activity.messageView.getAdapter().getItemViewType(before));

        activity.bottomPanel.findViewById(R.id.btn_room_game).performClick();
        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("room_game") != null);
        RoomBottomGameDialog games = (RoomBottomGameDialog) activity.getSupportFragmentManager().findFragmentByTag("room_game");
        games.getView().findViewById(R.id.tv_room_dice).performClick();
        ImTestSupport.waitFor(() -> activity.messageView.getAdapter().getItemCount() == before + 2);
        assertEquals(3, activity.messageView.getAdapter().getItemViewType(before + 1));
    }

    @Test
    public void theOwnerSetsTheAnnouncementAndLocksASeat() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo owner = ImTestSupport.login("vr-owner");
        RongyunUtily.getInstance().init(app);
        ImTestSupport.connectAs(owner);
        RoomInfo room = ImTestSupport.off(() -> RoomManager.getInstance().createRoom("vr-owner", 1, 0));
        VoiceRoomActivity activity = openRoomScreen();

        activity.ivNotice.performClick();
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) find(notice.getWindow().getDecorView(), android.widget.EditText.class)).setText("welcome all");
        notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ImTestSupport.waitFor(() -> "welcome all".equals(RoomManager.getInstance().getCurrentRoom().getAnnouncement()));
        assertEquals("welcome all", onServer(room.getRoomId()).getAnnouncement());

        seat(activity, 4).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView entries = popup.getContentView().findViewById(R.id.rv);
        entries.measure(0, 0);
        entries.layout(0, 0, 400, 400);
        entries.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImTestSupport.waitFor(() -> {
            try {
                return onServer(room.getRoomId()).getSeats().get(4).getIsOpen() == 0;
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
        assertEquals(1, onServer(roomId).getOnlineNum());
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
