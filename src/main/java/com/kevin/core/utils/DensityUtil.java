package com.kevin.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.kevin.core.app.KlCore;

import java.util.Locale;

public class DensityUtil {
    /**
     * px value from dp value.
     *
     * @param context  context.
     * @param dipValue dimension dp value.
     * @return px.
     */
    public static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // + 0.5f rounds positive results to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5. Negative results truncate toward zero.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * get the screen width.
     *
     * @return screen width.
     */
    public static int getScreenWidth() {
        // Requires KlCore.getContext() to be non-null.
        Context context = KlCore.getContext();
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * get the screen height.
     *
     * @return screen height.
     */
    public static int getScreenHeight() {
        Context context = KlCore.getContext();
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether the app supports RTL and the default locale is right-to-left.
     *
     * @return boolean
     */
    public static boolean isRtl() {
        // The SDK 17 check comes first because getLayoutDirectionFromLocale needs API 17. All
        // three conditions must hold.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (KlCore.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL &&
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
