package vchat.common.floatwindow;

import androidx.annotation.NonNull;

import java.util.Map;

public class FloatWindow {

    /**
     * Windows by tag; nothing in this class fills it, so lookups return null while it is unset.
     */
    private static Map<String, IFloatWindow> windowMap;

    /**
     * Returns null unless a window is stored under the default tag.
     */
    public static IFloatWindow getDefaultFloatWindow() {
        return getFloatWindow("default_float_window_tag");
    }

    public static IFloatWindow getFloatWindow(@NonNull String tag) {
        return windowMap == null ? null : windowMap.get(tag);
    }
}
