/*
 * Looks up a string or a colour by resource id in the given context; getColor goes through
 * ContextCompat so the same call works on every API level.
 */
package vchat.common.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Resource look-ups through a context.
 */
public class ResUtil {

    public static String getString(Context context, @StringRes int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }
}
