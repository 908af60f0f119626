package vchat.common.photoprocess.crop.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import vchat.common.R;

/**
 * The avatar crop: a square window over the picked image, dragged by its corner and moved by its
 * inside, returns the part of the image under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CropImageTest {

    @Test
    public void draggedCornerCropsTheImageUnderTheWindow() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the way the profile screens start it
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageBuilder builder = CropImageBuilder.create(profile);
        builder.setResourcePath(picked.getAbsolutePath());
        builder.setRequestCode(400);
        builder.setAspectRatio(1.0f);
        builder.build().start();
        Intent started = Shadows.shadowOf(profile).getNextStartedActivity();

        ActivityController<CropImageActivity> controller =
                Robolectric.buildActivity(CropImageActivity.class, started).setup().visible();
        CropImageActivity crop = controller.get();
        CropImageView view = crop.findViewById(R.id.crop_view);
        // 360 x 584 view: the 300 px image is drawn 1.2 times larger, from y 112 to 472
        assertEquals(new Rect(0, 0, 300, 300), view.getCropRect());

        // the top-left corner dragged 60 px right and down: 50 image pixels each way
        drag(view, 5, 117, 65, 177);
        assertEquals(new Rect(50, 50, 300, 300), view.getCropRect());
        // moving the window past the image's right edge leaves it at the edge
        drag(view, 200, 300, 400, 300);
        assertEquals(new Rect(50, 50, 300, 300), view.getCropRect());

        crop.findViewById(R.id.crop_ok).performClick();
        ShadowActivity shadow = Shadows.shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("cropimage_savepath"));
        assertEquals(250, saved.getWidth());
        assertEquals(250, saved.getHeight());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
