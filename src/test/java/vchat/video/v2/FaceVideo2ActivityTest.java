/*
 * Drives the video call screen end to end under Robolectric, for both caller and callee, while the
 * other device is played by HTTP posts to the test backend's rtc endpoints. Each test logs in two
 * users, connects IM as one of them, opens the screen through CallManager, and builds the activity
 * from the intent that was started. It then waits on backend or view state with
 * ImTestSupport.waitFor. connectedCall returns only once a remote view is attached, so the
 * charging and countdown tests begin from a live call. ShadowSystemClock advances drive per-minute
 * charging, and each ending is checked by the screen finishing and CallManager's operator being
 * cleared.
 */
package vchat.video.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kevin.core.http.net.RestClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import vchat.common.call.CallManager;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.faceme.TestBackend;
import vchat.video.R;

/**
 * The call screen at /video/face_video_v2 of the caller (CallManager.startCall, as CallPresenter
 * places a call) and of the callee (CallManager.startCallScreen, as an incoming call opens it). The
 * other side's device is the test: it joins the call's RTC channel at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVideo2ActivityTest {

    /**
     * Fetches the charge info for a call toward toUserId through ImTestSupport.off, like every
     * backend request here. The tests read its getDiamond as the balance before and after a
     * charge, and its getVideo_charge_num as the price of one minute.
     */
    private static ChargeInfo chargeInfo(long toUserId) throws Exception {
        return ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .addParam("to_user_id", toUserId).buildSync(ChargeInfo.class).execute());
    }

    /**
     * User.createOwner reads whoever is the current user, so user is made current just long enough
     * to build its UserBase, and then me is restored so that the rest of the test runs as me; the
     * result serves as the peer of a call message.
     */
    private static UserBase userOf(UserInfo user, UserInfo me) {
        UserManager.getInstance().setUserInfo(user);
        UserBase base = User.createOwner();
        UserManager.getInstance().setUserInfo(me);
        return base;
    }

    /** The other device in the call's RTC channel: join, leave or look at who is in it. */
    private static String rtc(String op, String channel, long uid) throws Exception {
        // Posts a JSON body to rtc/<op> and returns the reply as text. For example, op "join",
        // channel "c1" and uid 42 send {"channel":"c1","uid":42} to rtc/join.
        return ImTestSupport.off(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.url() + "rtc/" + op).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The body has to be written and its stream closed before getInputStream, which is the
            // call that sends the request and reads the reply.
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"channel\":\"" + channel + "\",\"uid\":" + uid + "}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        });
    }

    private static boolean inChannel(String channel, long uid) {
        try {
            // Lists the channel's members, passing uid 0, and searches the reply for uid as a
            // whole word. The \b boundaries keep uid 12 from matching inside 123, and (?s) lets .
            // cross line breaks, so a multi-line reply still matches.
            return rtc("members", channel, 0).matches("(?s).*\\b" + uid + "\\b.*");
        } catch (Exception e) {
            // A failed request reads as not in the channel, so a waitFor condition built on this
            // stays false instead of throwing.
            return false;
        }
    }

    /**
     * getNextStartedActivity hands back the intent the call code started, and Robolectric does not
     * launch it by itself. setup() then runs the activity through create, start and resume, so its
     * views exist.
     */
    private static ActivityController<FaceVideo2Activity> openedScreen(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceVideo2Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FaceVideo2Activity.class, intent).setup();
    }

    private static Application start() throws Exception {
        Application app = ImTestSupport.start();
        // Grants microphone, storage and camera permissions before any screen opens, so that the
        // call screen's checks for them pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** The caller's screen once the callee's device came into the channel. */
    private static ActivityController<FaceVideo2Activity> connectedCall(Application app, UserInfo a, UserInfo b, ChargeInfo charge) throws Exception {
        // Caller side: the message is addressed to b's profile, built while a stays the current
        // user.
        return connectedCall(app, charge, ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, userOf(b, a)), a, b);
    }

    private static ActivityController<FaceVideo2Activity> connectedCall(Application app, ChargeInfo charge, ImCallMessageBean call, UserInfo a, UserInfo b) throws Exception {
        // The same charge object is handed to the call, which is why its balance can later be seen
        // to change.
        CallManager.getInstance().startCall(charge, call, app);
        ActivityController<FaceVideo2Activity> screen = openedScreen(app);
        // b joins only after a is seen in the channel, so that a is already present to see b
        // arrive.
        ImTestSupport.waitFor(() -> inChannel(call.channelId, a.userId));
        rtc("join", call.channelId, b.userId);
        ViewGroup remote = screen.get().findViewById(R.id.remote_view);
        // The call counts as connected once remote_view holds at least one child view.
        ImTestSupport.waitFor(() -> remote.getChildCount() > 0);
        return screen;
    }

    @Test
    public void aPlacedVideoCallIsAnsweredChargedByTheMinuteAndHungUp() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("v2-caller");
        UserInfo b = ImTestSupport.login("v2-callee");
        // a gets a purchase before any balance is read, so the call has diamonds to charge.
        ImTestSupport.buy(a, 8001);
        ImTestSupport.connectAs(a);
        ChargeInfo before = chargeInfo(b.userId);
        long diamonds = before.getDiamond();
        ActivityController<FaceVideo2Activity> controller = connectedCall(app, a, b, before);
        FaceVideo2Activity screen = controller.get();
        // The channel id is read now because after hang-up the operator is null and could no
        // longer give it.
        String channel = CallManager.getInstance().getOperator().getChannelId();

        // Six simulated seconds are enough for the first minute's charge. The assertion below
        // expects exactly one rate taken: a balance of 100 at 40 a minute then reads 60.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // Waits on the operator's own ChargeInfo, then checks that the backend's balance agrees.
        ImTestSupport.waitFor(() -> CallManager.getInstance().getOperator().getChargeInfo().getDiamond() < diamonds);
        assertEquals(diamonds - before.getVideo_charge_num(), chargeInfo(b.userId).getDiamond());

        // performClick runs the hang-up handler at once, so finishing and the cleared operator are
        // asserted right away; leaving the RTC channel is awaited separately.
        screen.findViewById(R.id.hang_up).performClick();
        assertTrue(screen.isFinishing());
        assertNull(CallManager.getInstance().getOperator());
        ImTestSupport.waitFor(() -> !inChannel(channel, a.userId));
        // Runs the rest of the lifecycle so that the screen's teardown happens before the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theCallEndsWhenTheDiamondsNoLongerPayAMinute() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("v2-short-caller");
        UserInfo b = ImTestSupport.login("v2-short-callee");
        ImTestSupport.buy(a, 8001);
        ImTestSupport.connectAs(a);
        ChargeInfo before = chargeInfo(b.userId);
        long diamonds = before.getDiamond();
        ActivityController<FaceVideo2Activity> controller = connectedCall(app, a, b, before);
        FaceVideo2Activity screen = controller.get();

        // 60 diamonds at 40 a minute: minute 0 is paid, minute 1 finds 20 left
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // before is the very object passed to startCall, so its getDiamond falls as the call
        // charges. With diamonds saved beforehand, chargeOf reaching 1 means one minute was taken.
        ImTestSupport.waitFor(() -> chargeOf(diamonds, before) == 1);
        // 6 + 55 = 61 s passes the one-minute mark, where the next minute falls due and cannot be
        // paid.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(55));
        ImTestSupport.waitFor(screen::isFinishing);

        // Both boolean extras must be true; the false defaults make a missing extra fail the
        // assertion.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("show_insufficitentdialog", false));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("is_video", false));
        // Only one minute was charged: the minute that cannot be paid ends the call without taking
        // anything.
        assertEquals(diamonds - before.getVideo_charge_num(), chargeInfo(b.userId).getDiamond());
        controller.pause().stop().destroy();
    }

    /** Minutes paid so far, by the balance the call keeps. */
    private static long chargeOf(long diamonds, ChargeInfo charge) {
        // Integer division counts whole minutes only: starting from 100 with 60 left at 40 a
        // minute gives (100 − 60) / 40 = 1. The rate must be nonzero, or the long division throws
        // ArithmeticException.
        return (diamonds - charge.getDiamond()) / charge.getVideo_charge_num();
    }

    @Test
    public void theCalleeRingsAnswersIntoTheChannelAndHangsUp() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("v2-ring-caller");
        UserInfo b = ImTestSupport.login("v2-ring-callee");
        ImTestSupport.buy(a, 8001);
        // This device is the callee: IM connects as b, and the message's peer is a.
        ImTestSupport.connectAs(b);
        ImCallMessageBean call = ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, userOf(a, b));
        CallManager.getInstance().startCallScreen(call, app);
        ActivityController<FaceVideo2Activity> controller = openedScreen(app);
        FaceVideo2Activity screen = controller.get();

        // While ringing, the screen offers both answer and refuse.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refuse).getVisibility());
        screen.findViewById(R.id.answer).performClick();
        // Answering puts b in the channel. No other device ever joins, yet the screen must stay
        // open.
        ImTestSupport.waitFor(() -> inChannel(call.channelId, b.userId));
        assertFalse(screen.isFinishing());
        // The hang-up button appears after the answer is handled, and by then answer is hidden.
        ImTestSupport.waitFor(() -> screen.findViewById(R.id.hang_up).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.answer).getVisibility());

        screen.findViewById(R.id.hang_up).performClick();
        assertTrue(screen.isFinishing());
        // Hanging up from the callee side clears the operator at once as well.
        assertNull(CallManager.getInstance().getOperator());
        controller.pause().stop().destroy();
    }

    @Test
    public void aKeyboardOpenWhenTheScreenIsRecreatedClosesInsteadOfCrashing() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("v2-keys-caller");
        UserInfo b = ImTestSupport.login("v2-keys-callee");
        ImTestSupport.connectAs(b);
        // Only the ringing screen is needed; nothing joins the channel in this test.
        CallManager.getInstance().startCallScreen(ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, userOf(a, b)), app);
        ActivityController<FaceVideo2Activity> controller = openedScreen(app);
        controller.get().findViewById(R.id.face_video_conversation).performClick();
        // Idling the main looper lets the dialog's fragment transaction commit, so that it can be
        // found by its tag.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("fragmentDialog") instanceof FaceVideo2KeyBoard);

        // a rotation: the framework recreates the shown dialog, which has no send callback then
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Once the looper has run after recreation, no fragment is left under that tag: the
        // restored dialog removed itself.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("fragmentDialog"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFreeChanceCallCountsDownAtTheEndOfItsFreeTimeAndEnds() throws Exception {
        Application app = start();
        UserInfo a = ImTestSupport.login("v2-free-caller");
        UserInfo b = ImTestSupport.login("v2-free-callee");
        ImTestSupport.connectAs(a);
        // a free chance as the Match tab places it (CallPresenter.startVideoCall): 1 s free, then 3 s to count down
        FreeChanceResponse chance = new FreeChanceResponse();
        chance.setCallType(1);
        chance.setMaxCallDuration(1);
        chance.setCountdownTime(3);
        // The chance is registered on CallManager before connectedCall calls startCall.
        CallManager.getInstance().setFreeChance(chance);
        ImCallMessageBean call = ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, userOf(b, a));
        call.tag_id = 1;
        // A charge info is still fetched because startCall takes one; a has bought nothing in this
        // test.
        ActivityController<FaceVideo2Activity> controller = connectedCall(app, chargeInfo(b.userId), call, a, b);
        FaceVideo2Activity screen = controller.get();

        // The count dialog is a Dialog rather than a fragment, so ShadowDialog finds it; it
        // appears after the 1 s of free time.
        ImTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FaceVideo2CountDialog);
        FaceVideo2CountDialog dialog = (FaceVideo2CountDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.count_view)).getText().toString());
        // Each pass runs one second of main-looper time. Three passes cover the 3-second
        // countdown, and the loop stops early once the screen finishes.
        for (int i = 0; i < 3 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(screen.isFinishing());
        assertFalse(dialog.isShowing());
        assertNull(CallManager.getInstance().getOperator());
        controller.pause().stop().destroy();
    }
}
