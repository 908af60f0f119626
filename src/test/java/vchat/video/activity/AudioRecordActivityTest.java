package vchat.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.video.R;

/** After an unanswered video call the caller leaves a message for the callee at /video/Record. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    @Test
    public void theMessageScreenIsAddressedToTheCalleeAndRecordsAfterTheCountdown() throws Exception {
        Application app = ImTestSupport.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfo me = ImTestSupport.login("record-caller");
        UserInfo callee = ImTestSupport.login("record-callee");
        UserManager.getInstance().setUserInfo(callee);
        UserBase contact = User.createOwner();
        UserManager.getInstance().setUserInfo(me);

        ARouter.getInstance().build("/video/Record").withInt("from", 0).withParcelable("contact_bean", contact).navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();

        TextView to = screen.findViewById(R.id.tv_tips);
        assertEquals(app.getString(R.string.video_string_to, contact.getShowRemarkName()), to.getText().toString());
        ImTestSupport.waitFor(() -> screen.findViewById(R.id.iv_camera).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.timer_text).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_btn).getVisibility());

        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
