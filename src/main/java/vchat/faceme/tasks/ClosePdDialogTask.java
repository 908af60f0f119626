package vchat.faceme.tasks;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vchat.common.lanunchstarter.Task;

/**
 * Android P (9) shows a dialog about hidden API use once per process; marking it as shown keeps
 * it away. Other versions have no such dialog.
 */
public class ClosePdDialogTask extends Task {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(thread, true);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
