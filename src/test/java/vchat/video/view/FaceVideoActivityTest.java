/*
 * Exercises the legacy call screen from the callee's side. The test opens it by ARouter with the
 * call message, the caller as contact, and is_receiver set, then builds the activity from the
 * started intent. Over HTTP it reads the backend's member list to see when this device is in the
 * RTC channel. It then answers, toggles mute and ends the call, waiting until the channel no
 * longer lists the callee.
 */
package vchat.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
 * The legacy call screen at /video/face_video of the one called: it rings in the call's RTC
 * channel at the backend stand-in, is answered, its controls work and it hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVideoActivityTest {

    private static boolean inChannel(String channel, long uid) {
        try {
            return ImTestSupport.off(() -> {
                // The same members lookup as a raw POST: the body names the channel with uid 0,
                // and the reply is searched for uid as a whole word, so that 12 does not match
                // inside 123.
                HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.url() + "rtc/members").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("{\"channel\":\"" + channel + "\",\"uid\":0}").getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = c.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }).matches("(?s).*\\b" + uid + "\\b.*");
        } catch (Exception e) {
            // A failed request counts as not present, so the waitFor conditions keep polling
            // rather than throwing.
            return false;
        }
    }

    @Test
    public void theCalleeAnswersMutesAndHangsUp() throws Exception {
        Application app = ImTestSupport.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserInfo caller = ImTestSupport.login("legacy-caller");
        UserInfo callee = ImTestSupport.login("legacy-callee");
        ImTestSupport.buy(caller, 8001);
        UserManager.getInstance().setUserInfo(caller);
        // createOwner reads the current user, so setting the caller first makes from the caller's
        // profile, which is used both as the message's peer and as contact_bean.
        UserBase from = User.createOwner();
        ImTestSupport.connectAs(callee);
        ImCallMessageBean call = ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, from);

        ARouter.getInstance().build("/video/face_video").withParcelable("im_message_bean", call)
                .withParcelable("contact_bean", from).withBoolean("is_receiver", true).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FaceVideoActivity> controller = Robolectric.buildActivity(FaceVideoActivity.class, intent).setup();
        FaceVideoActivity screen = controller.get();
        // The callee is in the channel already while ringing, before anything is accepted.
        ImTestSupport.waitFor(() -> inChannel(call.channelId, callee.userId));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_refuse_accept).getVisibility());

        screen.findViewById(R.id.iv_accept).performClick();
        // Accepting hides the accept and refuse group and shows the in-call controls.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cl_refuse_accept).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_hide_when_video).getVisibility());
        View mute = screen.findViewById(R.id.iv_mute);
        // a click is taken again once the main looper re-enabled clicks
        shadowOf(Looper.getMainLooper()).idle();
        mute.performClick();
        // The mute button reports itself as selected once the click is taken.
        assertTrue(mute.isSelected());
        // Idling again lets the work posted by the mute click run before the call is ended.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.iv_end_call).performClick();
        assertTrue(screen.isFinishing());
        // Ending the call must eventually remove the callee from the channel's member list.
        ImTestSupport.waitFor(() -> !inChannel(call.channelId, callee.userId));
        controller.pause().stop().destroy();
    }
}
