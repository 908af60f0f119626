/*
 * Robolectric tests of gift sending from the voice room sheet, the club sheet and the call sheet,
 * plus the first-pay offer, checking the result on screen and in the backend's balances and
 * records. Room tests go through RoomTestSupport; the club and call tests log in their own users,
 * connect the IM client and open LiveRoomGiftActivity through ARouter with a gift_type extra. Only
 * the call test registers with the EventBus, and the handler keeps the latest gift message in a
 * volatile field that the test's waits poll.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.call.CallManager;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.GetMessageEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.user.User;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.web.view.WebActivity;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/** Gifts in the voice room, the club and call gift screen, and the first-pay offer. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {

    private final RoomTestSupport room = new RoomTestSupport();

    /**
     * Written on the thread that posts the event and read in the test's wait loop, hence volatile;
     * stays null until a gift message arrives.
     */
    private volatile ImGiftBean giftSentInCall;

    @Subscribe
    public void onMessage(GetMessageEvent event) {
        // Messages whose content is not a gift are ignored, so the field only ever holds a gift.
        if (event.displayMessage.getContent() instanceof ImGiftBean) {
            giftSentInCall = (ImGiftBean) event.displayMessage.getContent();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs for every test, including those that never registered; EventBus only logs a warning
        // for an unknown subscriber, so those tests do not fail here.
        EventBus.getDefault().unregister(this);
        room.tearDown();
    }

    @Test
    public void aGuestSendsTheHostARoomGift() throws Exception {
        room.enterAsGuest("rg-gift", 0);
        ImTestSupport.buy(room.guest, 8001);
        VoiceRoomActivity activity = room.openRoomScreen();
        // The row count before the send bounds the later search to rows added after it.
        int before = activity.messageView.getAdapter().getItemCount();

        activity.bottomPanel.findViewById(R.id.cl_gift).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // sheet activity itself from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomGiftActivity.class.getName(), next.getComponent().getClassName());
        RoomGiftActivity sheet = Robolectric.buildActivity(RoomGiftActivity.class, next).setup().get();
        RoomTestSupport.shown(sheet);
        RecyclerView gifts = sheet.findViewById(R.id.gift_list);
        // The sheet must show four gifts before the second one, at index 1, is picked.
        ImTestSupport.waitFor(() -> gifts.getAdapter().getItemCount() == 4);
        RoomTestSupport.item(gifts, 1).performClick();
        // the gift's picture comes through the image loader's disk cache before it is sent
        ImTestSupport.waitFor(() -> {
            // The send is pressed again on each poll, since a press before the picture is cached
            // does not finish the sheet; the loop ends once the sheet is finishing.
            sheet.findViewById(R.id.send).performClick();
            return sheet.isFinishing();
        });

        // the gift's row (type 6) comes after what was shown; a room notice may come between
        ImTestSupport.waitFor(() -> {
            // Scans from the earlier count to the current end, so any number of notice rows may
            // sit before the gift's row.
            for (int i = before; i < activity.messageView.getAdapter().getItemCount(); i++) {
                if (activity.messageView.getAdapter().getItemViewType(i) == 6) {
                    return true;
                }
            }
            return false;
        });
        long diamonds = ImTestSupport.off(() -> VipManager.Companion.getInstance().getVipOrNull()).getDiamond();
        // A drop to 50 after the purchase shows the one gift was charged.
        assertEquals(50, diamonds);
    }

    @Test
    public void aClubGuestSendsTheHostAGift() throws Exception {
        // This test works without RoomTestSupport: it starts the app and logs in its own host and
        // guest.
        Application app = ImTestSupport.start();
        UserInfo host = ImTestSupport.login("rg-club-host");
        UserInfo guest = ImTestSupport.login("rg-club-guest");
        ImTestSupport.buy(guest, 8001);
        // The host creates the club at the backend; the guest then applies through
        // NightClubManager and the backend join call, which returns the room id to enter.
        RoomTestSupport.as(host, "/matche/user/userApi/CreateNightClub");
        RongyunUtily.getInstance().init(app);
        ImTestSupport.connectAs(guest);
        ImTestSupport.off(() -> NightClubManager.getInstance().applyJoinRoom());
        long roomId = ((Number) ((Map<?, ?>) RoomTestSupport.as(guest, "/matche/user/userApi/ApplyJoinNightClub")).get("room_id")).longValue();
        // enterRoom takes an int, so the long id is narrowed and only its low 32 bits are kept.
        ImTestSupport.off(() -> NightClubManager.getInstance().enterRoom((int) roomId));

        // the club screen's gift button
        ARouter.getInstance().build("/message/nightclubroom/gift").withInt("gift_type", 4).navigation(app);
        // navigation(app) starts the sheet from the application context, so the intent is read
        // from the application's shadow rather than an activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomGiftActivity.class.getName(), next.getComponent().getClassName());
        LiveRoomGiftActivity sheet = Robolectric.buildActivity(LiveRoomGiftActivity.class, next).setup().get();
        // The balance is read only once the VIP info has loaded and the second gift item is
        // visible.
        ImTestSupport.waitFor(() -> sheet.vipInfo != null && sheet.item2View.getVisibility() == View.VISIBLE);
        // 60 is the guest's balance after the purchase and before any gift.
        assertEquals("60", sheet.leftDiamondsView.getText().toString());
        sheet.item2View.performClick();

        RoomTestSupport.waitForServer(() -> ((Number) ((Map<?, ?>) RoomTestSupport.request(guest, Object.class,
                "matche.paycenter/payCenterApi/getVipAndDiamond")).get("diamond")).intValue() == 50);
        // The guest leaves the club before the host reads the record, whose first history entry
        // must show an income of 10 from the gift.
        RoomTestSupport.as(guest, "/matche/user/userApi/QuitNightClub", "room_id", roomId);
        Map<?, ?> history = (Map<?, ?>) RoomTestSupport.as(host, "/matche/user/userApi/GetMcnNightClubRecord");
        assertEquals(10, ((Number) ((Map<?, ?>) ((List<?>) history.get("history")).get(0)).get("income")).intValue());
    }

    /** The IM is gone when a gift goes out in a call, so its send never reports back: the sheet's loading still ends. */
    @Test
    public void aCallGiftWhoseSendNeverAnswersEndsTheLoading() throws Exception {
        try {
            LiveRoomGiftActivity sheet = openGiftSheetInCall("rg-lost");
            // Logging the IM client out means the gift's send never reports back, which is the
            // case under test.
            RongyunUtily.getInstance().logout();
            sheet.item2View.performClick();

            ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // The loading dialog is captured once it shows, so the next wait checks that this same
            // dialog closes and not whatever opens later.
            Dialog loading = ShadowDialog.getLatestDialog();
            ImTestSupport.waitFor(() -> !loading.isShowing());
        } finally {
            // The call is reset in finally so that a timed-out wait does not leave it running for
            // later tests.
            CallManager.getInstance().reset();
        }
    }

    @Test
    public void aGuestWhoNeverPaidIsOfferedTheFirstPayInTheRoom() throws Exception {
        // This guest buys nothing, unlike the other room tests.
        room.enterAsGuest("rg-firstpay", 0);
        VoiceRoomActivity activity = room.openRoomScreen();
        // The offer appears on its own after the screen opens, as a fragment tagged first_pay.
        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("first_pay") != null);
        FirstPayDialog offer = (FirstPayDialog) activity.getSupportFragmentManager().findFragmentByTag("first_pay");

        offer.getView().findViewById(R.id.tv_go).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The from=15 marker is searched for in the extras; the data string and extras form the
        // failure message to show where the intent pointed.
        assertTrue(web.getDataString() + web.getExtras(), String.valueOf(web.getExtras()).contains("?from=15"));
    }

    @Test
    public void aCallerSendsTheCalleeAGiftFromTheCallScreen() throws Exception {
        // Registered only in this test so onMessage sees the call's outgoing gift; tearDown
        // unregisters it.
        EventBus.getDefault().register(this);
        try {
            LiveRoomGiftActivity sheet = openGiftSheetInCall("rg-call");
            sheet.item2View.performClick();

            // sent as the callee's gift message once the image loader has the gift's picture
            ImTestSupport.waitFor(() -> giftSentInCall != null);
            // Clicking the second item sends gift 2.
            assertEquals(2, giftSentInCall.giftId);
            // The call operator's charge info must fall from 60 to 50 once the gift is paid.
            ImTestSupport.waitFor(() -> CallManager.getInstance().getOperator().getChargeInfo().getDiamond() == 50);
        } finally {
            CallManager.getInstance().reset();
        }
    }

    /**
     * A caller with diamonds in a video call with the callee (the test ends it with CallManager.reset()), and the
     * call screen's gift sheet open with its gifts shown.
     */
    private LiveRoomGiftActivity openGiftSheetInCall(String name) throws Exception {
        Application app = ImTestSupport.start();
        // nanoTime suffixes give each call test fresh users, unlike the fixed names of the room
        // tests.
        UserInfo caller = ImTestSupport.login(name + "-caller-" + System.nanoTime());
        UserInfo callee = ImTestSupport.login(name + "-callee-" + System.nanoTime());
        ImTestSupport.buy(caller, 8001);
        // The callee is the app's user while the contact is built; the VIP wait below copes with
        // figures fetched during that window.
        UserManager.getInstance().setUserInfo(callee);
        User contact = User.createOwner();
        RongyunUtily.getInstance().init(app);
        ImTestSupport.connectAs(caller);
        // Synchronous fetch, off the main thread, of the charge info that startCall needs for
        // calling the callee.
        ChargeInfo charge = ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .addParam("to_user_id", callee.userId).buildSync(ChargeInfo.class).execute());
        // the app's one set of VIP figures is the caller's (a refresh made while the callee was set may land late)
        ImTestSupport.waitFor(() -> {
            // Invalidating before every poll makes each getVip fetch again rather than return
            // figures cached for the callee; failures are rethrown unchecked because the wait's
            // condition cannot throw checked exceptions.
            VipManager.Companion.getInstance().invalidate();
            try {
                return ImTestSupport.off(() -> VipManager.Companion.getInstance().getVip()).getDiamond() == 60;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Starts a video call to the contact; from here the caller must end it with
        // CallManager.reset.
        CallManager.getInstance().startCall(charge, ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, contact), app);
        // the call screen's gift button
        ARouter.getInstance().build("/message/nightclubroom/gift").withInt("gift_type", 5).navigation(app);
        // The call sheet's intent is taken from the application's shadow, as in the club test.
        LiveRoomGiftActivity sheet = RoomTestSupport.shown(Robolectric.buildActivity(LiveRoomGiftActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get());
        // Also waits for the second gift's picture in the image cache, because the send waits on
        // that picture.
        ImTestSupport.waitFor(() -> sheet.vipInfo != null && sheet.item2View.getVisibility() == View.VISIBLE
                && FaceImageView.getCachedPath(sheet.gifts.get(1).getGiftUrl()) != null);
        return sheet;
    }
}
