/*
 * Shows a full-screen image preview from the "url" and "Thumbnail" extras, using Drawee
 * shared-element transitions, and closes when the photo is tapped. Before super.onCreate it sets
 * up the window transitions. On API 26 only, when the theme is translucent or floating, it also
 * resets the requested orientation to unspecified through reflection on framework members.
 * onNewIntent reloads from the new intent, so a reused instance shows the new picture.
 */
package vchat.contacts.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.kevin.core.imageloader.FacePhotoView;
import com.kevin.core.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vchat.common.mvp.ForegroundActivity;
import vchat.contacts.R;

@Route(path = "/contacts/headerpreview")
public class HeaderPreViewActivity extends ForegroundActivity {

    private FacePhotoView photoView;

    // Resets the requested screen orientation through reflection
    private boolean forceUnspecifiedOrientation() {
        // Returns true only when the private mActivityInfo field was read and its orientation
        // written. Any reflective failure is printed and gives false, and onCreate then carries on
        // normally.
        boolean result = false;
        try {
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) mActivityInfoField.get(this);
            // This writes to the ActivityInfo object held by the activity itself. That is why
            // onCreate calls this method before super.onCreate.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

            mActivityInfoField.setAccessible(false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    // Asks the hidden framework API whether the window theme is translucent or floating
    private boolean isWindowTranslucent() {
        boolean result = false;
        try {
            // Reads the hidden Window styleable array and resolves the theme's values for it. The
            // hidden static ActivityInfo.isTranslucentOrFloating then decides from those values.
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] windowStyleable = (int[]) windowField.get(null);
            final TypedArray typedArray = obtainStyledAttributes(windowStyleable);
            try {
                Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                method.setAccessible(true);
                result = (boolean) method.invoke(null, typedArray);
                method.setAccessible(false);
            } finally {
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setupSharedElementTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A window feature has to be requested before any content is set, so this runs ahead
            // of super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setSharedElementsUseOverlay(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
            // Both ends of the enter and return transitions use CENTER_CROP, so the image keeps
            // the same cropping while it moves.
            getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.CENTER_CROP));
            getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    private void loadImage(final String url, String thumbnail) {
        LogUtil.d("HeaderPreView", url + "  " + thumbnail);
        // A load happens when either string is non-empty. For example, a null url with a thumbnail
        // still loads; when both are null or empty the view is left unchanged.
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(thumbnail)) {
            photoView.load(url, thumbnail);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The version check matches API 26 exactly, not 26 and above.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
            forceUnspecifiedOrientation();
        }
        setupSharedElementTransition();
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        setContentView(R.layout.contact_header_preview_activity);
        photoView = findViewById(R.id.image);
        photoView.setOnPhotoTapListener(view -> finish());
        // The extra keys differ in case ("url" and "Thumbnail"), and onNewIntent reads the same
        // two keys.
        loadImage(getIntent().getStringExtra("url"), getIntent().getStringExtra("Thumbnail"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadImage(intent.getStringExtra("url"), intent.getStringExtra("Thumbnail"));
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }
}
