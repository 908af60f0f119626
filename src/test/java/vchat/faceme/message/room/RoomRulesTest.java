/*
 * Robolectric tests in which the voice room must refuse an action. Each test sets up the refusing
 * state at the backend or in the room, performs the action from the screen, then checks that
 * nothing changed locally or at the server and that the expected toast or page appears. ROOM holds
 * the path prefix shared by the voice room calls.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import vchat.common.voice.join.JoinRoomActivity;
import vchat.common.voice.manager.RoomManager;
import vchat.common.web.view.WebActivity;
import vchat.faceme.message.R;
import vchat.faceme.message.room.game.adventure.AdventureGameFragment;

/** What the room refuses: a taken seat, a locked seat, a game the diamonds do not pay, a room nobody created. */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {

    private static final String ROOM = "/matche/voiceRoom/voiceRoomApi/";

    private final RoomTestSupport room = new RoomTestSupport();

    @After
    public void tearDown() throws Exception {
        room.tearDown();
    }

    @Test
    public void aSeatTakenMeanwhileIsRefused() throws Exception {
        long roomId = room.enterAsGuest("rr-taken", 0);
        VoiceRoomActivity activity = room.openRoomScreen();
        // A third user enters and takes seat 3 at the backend after the guest's screen has loaded,
        // so the screen may still show the seat free.
        vchat.common.entity.response.UserInfo other = ImTestSupport.login("rr-taken-other");
        RoomTestSupport.as(other, ROOM + "EnterVoiceRoom", "room_id", roomId);
        RoomTestSupport.as(other, ROOM + "AutoSit", "room_id", roomId, "seat_id", 3);

        // Granting the microphone first means any refusal comes from the seat, not from a missing
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomTestSupport.seat(activity, 3).performClick();
        // Confirms the sit prompt; the refusal then arrives as the seat taken toast.
        ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.btn_ok).performClick();
        ImTestSupport.waitFor(() -> "seat taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(RoomManager.getInstance().isUserOnSeat());
        // At the server, seat 3 still belongs to the other user.
        assertEquals(other.userId, RoomTestSupport.onServer(roomId).getSeats().get(3).getUser().getUserId());
    }

    @Test
    public void aLockedSeatOffersNothingToAGuest() throws Exception {
        long roomId = room.openAtBackend("rr-locked", 0);
        // The seat is closed at the backend before the guest joins, so the joined room already
        // holds it locked.
        RoomTestSupport.as(room.host, ROOM + "CloseSeat", "room_id", roomId, "seat_id", 4);
        ImTestSupport.off(() -> RoomManager.getInstance().joinRoom(roomId));
        VoiceRoomActivity activity = room.openRoomScreen();

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        RoomTestSupport.seat(activity, 4).performClick();
        // A wait whose condition is true at once, so the check below runs after waitFor's own pass
        // rather than straight after the click.
        ImTestSupport.waitFor(() -> true);
        // Still the same dialog object as before the click: tapping the locked seat opened
        // nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(RoomManager.getInstance().isSeatAvailable(4));
    }

    @Test
    public void anAdventureTheDiamondsDoNotPayOpensTheRecharge() throws Exception {
        room.enterAsGuest("rr-poor", 0);
        VoiceRoomActivity activity = room.openRoomScreen();
        // commitNow attaches the fragment synchronously, so the lookup on the next line finds it;
        // the guest has bought nothing.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.game_container, new AdventureGameFragment()).commitNow();
        AdventureGameFragment game = (AdventureGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.game_container);
        ImTestSupport.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) game.getView().findViewById(R.id.adventure_seats)).getAdapter().getItemCount() == 1);

        game.getView().findViewById(R.id.adventure_start).performClick();
        // peek waits without consuming the intent, which the next line then takes.
        ImTestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent recharge = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge page carries from=18, unlike the from=15 of the first-pay offer.
        assertTrue(String.valueOf(recharge.getExtras()).contains("?from=18"));
    }

    @Test
    public void aRoomNobodyCreatedIsNotEntered() throws Exception {
        room.openAtBackend("rr-none", 0);
        Application app = ImTestSupport.start();
        JoinRoomActivity join = Robolectric.buildActivity(JoinRoomActivity.class,
                new Intent(app, JoinRoomActivity.class).putExtra("roomId", 987654L)).setup().get();
        // The join screen finishes by itself, and the checks below confirm it joined nothing,
        // started no room screen and showed the closed toast.
        ImTestSupport.waitFor(join::isFinishing);
        assertFalse(RoomManager.getInstance().isJoined());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("the room is closed", ShadowToast.getTextOfLatestToast());
    }
}
