/*
 * Answers whether the app may draw overlay windows, choosing a check by Android version.
 * hasOverlayPermission sends exactly API 26 to a probe that adds and removes a tiny window. It
 * sends API 23 and above to Settings.canDrawOverlays, and older versions to a reflective app-op
 * query. For example, API 28 uses canDrawOverlays and API 21 uses checkOpPermission. Both probes
 * turn any exception into false.
 */
package vchat.common.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.kevin.core.utils.LogUtil;

import java.lang.reflect.Method;

class PermissionUtil {

    static boolean checkOpPermission(Context context) {
        boolean canDrawOverlays;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class cls = AppOpsManager.class;
            // checkOp is looked up by reflection, and if it is missing or the manager is null, the
            // catch below reports no permission.
            Method method = cls.getMethod("checkOp", int.class, int.class, String.class);
            // 24 is the app op for drawing system alert windows
            Object result = method.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            // The op is checked for the uid from getCallingUid, which outside an incoming Binder
            // call is this process's own uid. Only MODE_ALLOWED counts, so MODE_IGNORED or
            // MODE_DEFAULT mean no permission.
            canDrawOverlays = ((int) result == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            canDrawOverlays = false;
        }
        return canDrawOverlays;
    }

    // Tries to add and remove an overlay view; success means the permission is granted.
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean hasOverlayPermissionWindow(Context context) {
        try {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (manager == null) return false;
            View viewToAdd = new View(context);
            // The probe is a 0x0 transparent window that takes no touch or focus, so it stays
            // invisible. addView throws when overlay permission is missing.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            manager.addView(viewToAdd, params);
            // The view is removed at once so the probe leaves no window behind.
            manager.removeView(viewToAdd);

            return true;
        } catch (Exception e) {
            LogUtil.log("hasPermissionForO e:" + e.toString());
            return false;
        }
    }

    static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return hasOverlayPermissionWindow(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return checkOpPermission(context);
    }
}
