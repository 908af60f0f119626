package vchat.common.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A centred toast that stays for the given number of milliseconds instead of the system's fixed
 * short or long time.
 */
public class FaceToast {

    public static void show(Activity activity, String text, long durationMillis) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, durationMillis);
    }
}
