/*
 * Runs the photo wall editor against the backend, with the ShadowNumericAddresses shadow
 * installed. The test logs in, waits for nine slots, and taps the first one to get the picker
 * intent. It answers that intent with a small cache file, waits for the slot's progress to read
 * 100%, then saves and checks the stored background. Each poll forces layout, since Robolectric
 * runs no layout pass on its own.
 */
package vchat.contacts.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ShadowNumericAddresses;
import vchat.common.manager.UserManager;
import vchat.contacts.R;

/**
 * The photo wall editor against the backend stand-in: a picked photo goes into the tapped slot,
 * is uploaded, and saving stores it as the profile's background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddresses.class)
public class PhotoWallTest {

    @Test
    public void aPickedPhotoIsUploadedAndSavedAsBackground() throws Exception {
        ImTestSupport.start();
        UserInfo me = ImTestSupport.login("wall-owner");
        UserManager.getInstance().setUserInfo(me);

        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class).setup().get();
        RecyclerView slots = wall.findViewById(R.id.recycler_view);
        Intent[] picked = new Intent[1];
        // a slot opens the picker once the wall is loaded
        ImTestSupport.waitFor(() -> {
            // Measuring with 0 (unspecified) and laying out at 1080x1920 makes the RecyclerView
            // create its slot views. The click is made only once all nine exist.
            slots.measure(0, 0);
            slots.layout(0, 0, 1080, 1920);
            if (slots.getChildCount() == 9) {
                slots.getChildAt(0).performClick();
            }
            return (picked[0] = Shadows.shadowOf(wall).getNextStartedActivity()) != null;
        });
        Intent picker = picked[0];
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // Four bytes are enough; the test only needs a readable file to upload.
        File photo = new File(wall.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Delivers RESULT_OK with a file URI to the activity, as a real pick would.
        Shadows.shadowOf(wall).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImTestSupport.waitFor(() -> {
            slots.measure(0, 0);
            slots.layout(0, 0, 1080, 1920);
            return "100%".contentEquals(((android.widget.TextView) slots.getChildAt(0).findViewById(R.id.progress)).getText());
        });

        wall.findViewById(R.id.save).performClick();
        ImTestSupport.waitFor(wall::isFinishing);
        UserInfo saved = UserManager.getInstance().getUserInfo();
        // One background whose file starts with http shows the saved entry refers to the uploaded
        // copy, not the local file.
        assertEquals(1, saved.background_img.length);
        assertTrue(saved.background_img[0].getFile().startsWith("http"));
    }
}
