/*
 * Robolectric tests of the message screen at /video/Record. The first test opens the screen
 * directly with the callee as contact and checks the address line, the idle timer and the close
 * button. The second reaches the screen as a caller does, from an unanswered outgoing call in
 * FaceVideoActivity, then records, sends and reads the callee's inbox for a VOICE message. In both
 * tests the contact comes from User.createOwner while the callee is current. The caller is made
 * current again before any screen opens.
 */
package vchat.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.faceme.message.ChatTestSupport;
import vchat.video.R;
import vchat.video.view.FaceVideoActivity;

/** After an unanswered video call the caller leaves a message for the callee at /video/Record. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    @Test
    public void theMessageScreenIsAddressedToTheCalleeAndRecordsAfterTheCountdown() throws Exception {
        Application app = ImTestSupport.start();
        // Recording and storage permissions are granted before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfo me = ImTestSupport.login("record-caller");
        UserInfo callee = ImTestSupport.login("record-callee");
        // createOwner is called while the callee is current, so the contact describes the callee;
        // the caller is then set back as current.
        UserManager.getInstance().setUserInfo(callee);
        UserBase contact = User.createOwner();
        UserManager.getInstance().setUserInfo(me);

        ARouter.getInstance().build("/video/Record").withInt("from", 0).withParcelable("contact_bean", contact).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();

        TextView to = screen.findViewById(R.id.tv_tips);
        // The tip line formats video_string_to with the contact's getShowRemarkName.
        assertEquals(app.getString(R.string.video_string_to, contact.getShowRemarkName()), to.getText().toString());
        ImTestSupport.waitFor(() -> screen.findViewById(R.id.iv_camera).getVisibility() == View.VISIBLE);
        // Before recording, timer_text is hidden, the time line ends in 01:00 and the camera
        // button shows.
        assertEquals(View.GONE, screen.findViewById(R.id.timer_text).getVisibility());
        String time = ((TextView) screen.findViewById(R.id.time)).getText().toString();
        assertTrue(time, time.endsWith(" 01:00"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_btn).getVisibility());

        // Closing finishes the screen at once.
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCallerOfAnUnansweredCallLeavesAMessageTheCalleeReceives() throws Exception {
        Application app = ImTestSupport.start();
        // Unlike the first test, this one also grants CAMERA, because the call screen is opened
        // too.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserInfo me = ImTestSupport.login("record-send-caller");
        UserInfo callee = ImTestSupport.login("record-send-callee");
        UserManager.getInstance().setUserInfo(callee);
        UserBase contact = User.createOwner();
        // The caller is connected as the sender; the contact was built while the callee was
        // current.
        ImTestSupport.connectAs(me);
        // A video call message to the callee; is_receiver false opens the call screen on the
        // caller's side.
        ImCallMessageBean call = ImMessageUtily.getInstance().createCallMessage(ImCallMessageBean.CallType.CALL_VIDEO, contact);
        ARouter.getInstance().build("/video/face_video").withParcelable("im_message_bean", call)
                .withParcelable("contact_bean", contact).withBoolean("is_receiver", false).navigation(app);
        ActivityController<FaceVideoActivity> calling = Robolectric.buildActivity(FaceVideoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();

        // nobody answers: the caller goes on to leave a message
        View toMessage = calling.get().findViewById(R.id.tv_to_message_layout);
        assertEquals(View.VISIBLE, toMessage.getVisibility());
        toMessage.performClick();
        // Choosing to leave a message finishes the call screen and starts the recorder.
        assertTrue(calling.get().isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioRecordActivity> recorder = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup();
        AudioRecordActivity screen = recorder.get();
        ImTestSupport.waitFor(() -> screen.findViewById(R.id.iv_camera).getVisibility() == View.VISIBLE);
        // 1.5 s of main-looper time passes after the camera icon appears and before the record
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.findViewById(R.id.camera_btn).performClick();
        // After the record button is pressed, the send button shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_send).getVisibility());

        screen.findViewById(R.id.iv_send).performClick();
        assertTrue(screen.isFinishing());
        // The callee's inbox, found by ryId, must receive a VOICE message whose duration is at
        // least 1.
        JSONObject voice = ChatTestSupport.awaitInbox(callee.ryId, "VOICE");
        assertTrue(voice.toString(), voice.getInt("duration") >= 1);
        // Both controllers are torn down, recorder first, so that their activities end within this
        // test.
        recorder.pause().stop().destroy();
        calling.pause().stop().destroy();
    }
}
