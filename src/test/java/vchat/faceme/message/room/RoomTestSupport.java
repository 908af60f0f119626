package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomRes;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/** A voice room at the backend and IM stand-ins, and its screen opened by the route the program uses. */
final class RoomTestSupport {

    ActivityController<VoiceRoomActivity> controller;
    UserInfo host;
    UserInfo guest;

    /** A room the host opened at the backend; the device's user is the guest, not yet in it. */
    long openAtBackend(String name, int needApply) throws Exception {
        ImTestSupport.start();
        host = ImTestSupport.login(name + "-host");
        guest = ImTestSupport.login(name + "-guest");
        RoomRes created = (RoomRes) ImTestSupport.off(() -> request(host, RoomRes.class, "/matche/voiceRoom/voiceRoomApi/CreateVoiceRoom",
                "name", name, "category", 1, "need_apply_microphone", needApply));
        RongyunUtily.getInstance().init(ImTestSupport.start());
        ImTestSupport.connectAs(guest);
        return RoomManager.getInstance().parseRoomInfo(created).getRoomId();
    }

    /** A room the host opened at the backend, and the device's user (the guest) in it. */
    long enterAsGuest(String name, int needApply) throws Exception {
        long roomId = openAtBackend(name, needApply);
        ImTestSupport.off(() -> RoomManager.getInstance().joinRoom(roomId));
        return roomId;
    }

    /** The device's user (the host) created the room; the guest entered it at the backend. */
    long enterAsOwner(String name, int needApply) throws Exception {
        Application app = ImTestSupport.start();
        host = ImTestSupport.login(name + "-host");
        guest = ImTestSupport.login(name + "-guest");
        RongyunUtily.getInstance().init(app);
        ImTestSupport.connectAs(host);
        long roomId = ImTestSupport.off(() -> RoomManager.getInstance().createRoom(name, 1, needApply)).getRoomId();
        as(guest, "/matche/voiceRoom/voiceRoomApi/EnterVoiceRoom", "room_id", roomId);
        return roomId;
    }

    /** A request made at the backend as another user; the device's user stays. */
    static Object as(UserInfo user, String path, Object... params) throws Exception {
        return ImTestSupport.off(() -> request(user, Object.class, path, params));
    }

    /** The same, blocking, off the main thread. */
    static synchronized Object request(UserInfo user, Class<?> type, String path, Object... params) {
        UserInfo me = UserManager.getInstance().getUserInfo();
        UserManager.getInstance().setUserInfo(user);
        try {
            RestClientBuilder builder = RestClient.builder().setUrl(path);
            for (int i = 0; i < params.length; i += 2) {
                builder.addParam((String) params[i], params[i + 1]);
            }
            return builder.buildSync(type).execute();
        } finally {
            UserManager.getInstance().setUserInfo(me);
        }
    }

    /** The room screen as JoinRoomActivity opens it: ARouter's /message/voiceroom. */
    VoiceRoomActivity openRoomScreen() throws Exception {
        Application app = ImTestSupport.start();
        ARouter.getInstance().build("/message/voiceroom").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceRoomActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VoiceRoomActivity.class, intent).setup();
        ImTestSupport.waitFor(() -> true);
        return controller.get();
    }

    void tearDown() throws Exception {
        if (RoomManager.getInstance().isJoined()) {
            ImTestSupport.off(() -> RoomManager.getInstance().leaveRoom(RoomManager.getInstance().getCurrentRoom()));
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The window shown as the window manager reports it on a device: Robolectric's window session
     * leaves the app's windows at GONE, where image views never start their loads.
     */
    static <T extends android.app.Activity> T shown(T activity) throws InterruptedException {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ImTestSupport.waitFor(() -> true);
        return activity;
    }

    static View seat(VoiceRoomActivity activity, int index) {
        return item(activity.seatPanel.findViewById(R.id.recycler_view), index);
    }

    /** The row of a list, laid out. */
    static View item(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    static RoomInfo onServer(long roomId) throws Exception {
        return ImTestSupport.off(() -> RoomManager.getInstance().getRoomInfo(roomId));
    }

    /** Waits until the condition, asked off the main thread, holds. */
    static void waitForServer(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!ImTestSupport.off(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The room's seats at the backend, asked off the main thread. */
    static java.util.List<vchat.common.voice.SeatInfo> seatsAt(long roomId) {
        return RoomManager.getInstance().getRoomInfo(roomId).getSeats();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
