/*
 * Robolectric tests that drive the voice room screen's game entries and coin ranking, checking
 * both the screen and what the backend reports. Each test enters a room through RoomTestSupport,
 * acts on the screen or on the room objects, then reads backend state with request or as on behalf
 * of the host or guest. waitForServer polls until a server-side effect appears, and the wheel
 * helper pulls the room's wheel game out of the backend's reply.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImTestSupport;
import vchat.common.provider.StorageProvider;
import vchat.common.voice.Adventure;
import vchat.common.voice.RoomGameConfig;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.manager.RoomManager;
import vchat.common.voice.manager.WheelGameManager;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.room.game.adventure.AdventureGameFragment;

/** The games and the coin ranking of the voice room screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomGamesTest {

    /**
     * JUnit builds a new instance for every test method, so the host, guest and room this object
     * sets up belong to one test only.
     */
    private final RoomTestSupport room = new RoomTestSupport();

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After methods whether the test passed or failed.
        room.tearDown();
    }

    /** The room's wheel game at the backend, asked off the main thread. */
    private static Map<?, ?> wheel(RoomTestSupport room, long roomId) {
        // Asks as the host, casts the reply to a map and reads its wheel_game entry, which is null
        // while the reply has none; the waitForServer polls below test exactly that null.
        return (Map<?, ?>) ((Map<?, ?>) RoomTestSupport.request(room.host, Object.class, "/matche/user/userApi/GetHeartDraw", "room_id", roomId)).get("wheel_game");
    }

    @Test
    public void aGuestStartsAnAdventureForTheSeatedHost() throws Exception {
        room.enterAsGuest("rgm-adventure", 0);
        // The purchase is what lets the start go through; RoomRulesTest starts the same game
        // without buying and gets the recharge page instead.
        ImTestSupport.buy(room.guest, 8001);
        VoiceRoomActivity activity = room.openRoomScreen();
        activity.bottomPanel.findViewById(R.id.btn_room_game).performClick();
        // The game dialog is found by its room_game tag only after a wait, since it may not be
        // attached in the same pass as the click.
        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("room_game") != null);
        ((RoomBottomGameDialog) activity.getSupportFragmentManager().findFragmentByTag("room_game"))
                .getView().findViewById(R.id.tv_truth_dare).performClick();
        // The instanceof check also rules out null, so the wait ends only once the adventure
        // fragment fills the game container.
        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.game_container) instanceof AdventureGameFragment);
        AdventureGameFragment game = (AdventureGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.game_container);
        RecyclerView seats = game.getView().findViewById(R.id.adventure_seats);
        // The start is pressed only after the seat list holds its single entry, so it is not
        // pressed while the list is still empty.
        ImTestSupport.waitFor(() -> seats.getAdapter().getItemCount() == 1);

        game.getView().findViewById(R.id.adventure_start).performClick();
        TextView state = game.getView().findViewById(R.id.adventure_state);
        // Waits for a new line beginning with @ in the state text, without matching any exact
        // wording.
        ImTestSupport.waitFor(() -> state.getText().toString().contains("\n@"));
        // Polls the backend balance, not the app's cached figures, so the check holds only once
        // the charge is recorded at the server.
        RoomTestSupport.waitForServer(() -> ((Number) ((Map<?, ?>) RoomTestSupport.request(room.guest, Object.class,
                "matche.paycenter/payCenterApi/getVipAndDiamond")).get("diamond")).intValue() == 50);
    }

    /** An adventure as started and as fetched again carries the game's name and icon from the room's game config. */
    @Test
    public void anAdventureIsNamedAfterTheGame() throws Exception {
        room.enterAsGuest("rgm-adventure-name", 0);
        ImTestSupport.buy(room.guest, 8001);
        RoomInfo current = RoomManager.getInstance().getCurrentRoom();
        // ImTestSupport.off runs the call away from the main thread and returns its result; the
        // adventure config it yields supplies the expected name and icon.
        RoomGameConfig.AdventureConfig config = ImTestSupport.off(current::loadGameConfig).getAdventure();
        UserBase host = new UserBase();
        // A bare UserBase with only the host's id set is the one participant passed to
        // startAdventure, paired with 0.
        host.setUserId(room.host.userId);
        Adventure started = ImTestSupport.off(() -> current.startAdventure(StorageProvider.getInstance().resolveContext(null),
                config, Collections.singletonList(new Pair<>(host, 0))));
        // Name and icon are joined into one string so a failure shows both values in a single
        // message.
        assertEquals(config.getName() + " " + config.getIcon(), started.getName() + " " + started.getIcon());
        // A second read through fetchAdventureInfo must give back the same pair as the start's
        // result.
        Adventure fetched = ImTestSupport.off(() -> current.fetchAdventureInfo(StorageProvider.getInstance().resolveContext(null)));
        assertEquals(config.getName() + " " + config.getIcon(), fetched.getName() + " " + fetched.getIcon());
    }

    @Test
    public void theOwnerCreatesTheWheelGameFromTheHeadDrawButton() throws Exception {
        long roomId = room.enterAsOwner("rgm-wheel", 0);
        VoiceRoomActivity activity = room.openRoomScreen();
        // For the owner the head-draw button creates the wheel straight away, with no application
        // step as the guest test below has.
        activity.bottomPanel.findViewById(R.id.btn_room_headdraw).performClick();
        RoomTestSupport.waitForServer(() -> wheel(room, roomId) != null);
        // creator_id arrives as a number of unknown boxed type, so it goes through Number before
        // the comparison with the long id.
        assertEquals(room.host.userId, ((Number) ImTestSupport.off(() -> wheel(room, roomId)).get("creator_id")).longValue());
    }

    @Test
    public void aGuestAppliesToStartTheWheelGame() throws Exception {
        long roomId = room.enterAsGuest("rgm-apply", 0);
        VoiceRoomActivity activity = room.openRoomScreen();
        activity.bottomPanel.findViewById(R.id.btn_room_headdraw).performClick();
        // For a guest the same button only sends an application, and the toast is the only sign of
        // it on the client.
        ImTestSupport.waitFor(() -> activity.getString(R.string.already_sent_apply).equals(ShadowToast.getTextOfLatestToast()));

        // The host's approval is made at the backend with no screen; afterwards the wheel must
        // name the guest, not the host, as its creator.
        RoomTestSupport.as(room.host, "/matche/user/userApi/ReviewHeartDraw", "room_id", roomId, "apply_user_id", room.guest.userId, "action", 1);
        assertEquals(room.guest.userId, ((Number) ImTestSupport.off(() -> wheel(room, roomId)).get("creator_id")).longValue());
    }

    @Test
    public void theOwnerApprovesAGuestsWheelApplication() throws Exception {
        long roomId = room.enterAsOwner("rgm-review", 0);
        VoiceRoomActivity activity = room.openRoomScreen();
        // The guest applies at the backend, so only the owner's side of the app is exercised by
        // the screen steps.
        RoomTestSupport.as(room.guest, "/matche/user/userApi/ApplyCreateHeartDraw", "room_id", roomId);
        // the owner's app hears of the application
        ImTestSupport.waitFor(() -> WheelGameManager.getInstance().getPendingUser() != null);

        // With an applicant pending, the head-draw button opens a review dialog instead of
        // creating the game.
        activity.bottomPanel.findViewById(R.id.btn_room_headdraw).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals(room.guest.nickname, ((TextView) review.findViewById(vchat.common.R.id.content)).getText().toString());
        // Confirming sends the approval, and the wheel's creator becomes the guest even though the
        // owner clicked.
        review.findViewById(vchat.common.R.id.btn_ok).performClick();
        RoomTestSupport.waitForServer(() -> wheel(room, roomId) != null);
        assertEquals(room.guest.userId, ((Number) ImTestSupport.off(() -> wheel(room, roomId)).get("creator_id")).longValue());
    }

    @Test
    public void theRoomCoinsListTheGiversByCoins() throws Exception {
        long roomId = room.enterAsGuest("rgm-coins", 0);
        ImTestSupport.buy(room.guest, 8001);
        // Gift 2 is sent at the backend before the screen opens, so the ranking loads with it
        // already counted.
        RoomTestSupport.as(room.guest, "/matche.paycenter/payCenterApi/sendGift", "to_user_id", room.host.userId, "gift_id", 2, "room_id", roomId);
        VoiceRoomActivity activity = room.openRoomScreen();

        activity.findViewById(R.id.room_coin_click).performClick();
        // Also requires a showing TipsDialog, since an older dialog could still be the latest one.
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ranking = ShadowDialog.getLatestDialog();
        String text = ((TextView) ranking.findViewById(vchat.common.R.id.content)).getText().toString();
        // Only the ends are checked, a rank prefix of 1. and a trailing 10, the same figure
        // RoomGiftTest records as the host's income for gift 2; the text itself is the failure
        // message.
        assertTrue(text, text.startsWith("1. ") && text.endsWith("  10"));
    }
}
