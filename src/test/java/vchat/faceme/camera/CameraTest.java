/*
 * Opens the camera through its ARouter path for a result from a bare activity, captures the
 * started intent with request code 300, and builds CameraActivity from it. It then taps capture,
 * waits for the still view and taps save. Finally it checks that the activity finishes with
 * RESULT_OK and a filePath extra naming an image whose decoded bounds are 48 by 64, and deletes
 * that file.
 */
package vchat.faceme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.cameraview.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import vchat.common.im.ImTestSupport;

/** The in-app camera as the profile and web screens open it: a picture taken, kept and handed back as a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void aPictureTakenAndKeptComesBackAsAFile() throws Exception {
        // Camera and storage permissions are granted before the activity is built, so it is not
        // held up asking for them.
        Application app = ImTestSupport.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the start instead of launching it, so the intent is taken from the
        // caller's shadow and the activity is built by hand.
        ARouter.getInstance().build("/camera/camera").navigation(caller, 300);
        ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(300, opened.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened.intent).setup().get();

        tap(camera.findViewById(R.id.mIvCamera));
        View still = camera.findViewById(R.id.mIvContent);
        ImTestSupport.waitFor(() -> still.getVisibility() == View.VISIBLE);
        tap(camera.findViewById(R.id.mIvSave));

        ImTestSupport.waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File picture = new File(shadowOf(camera).getResultIntent().getStringExtra("filePath"));
        // With inJustDecodeBounds, decodeFile reads only the width and height into the options and
        // returns no bitmap.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        // the stand-in camera's 64x48 landscape frame, turned upright
        assertEquals(48, size.outWidth);
        assertEquals(64, size.outHeight);
        // Deleting the file cleans up and also confirms it existed at the returned path.
        assertTrue(picture.delete());
    }

    /**
     * Idling before the click runs pending main-thread work so the view is ready; idling after
     * runs whatever the click posted.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
